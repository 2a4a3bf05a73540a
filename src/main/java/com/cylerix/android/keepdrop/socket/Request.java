/*
 * Parses one HTTP request read from a socket stream. parseHttp picks a path from the type given to
 * the constructor. The share path reads a single buffer and keeps only the request URI. The PC
 * path reads headers byte by byte and stops at the header end for non-upload requests. For an
 * upload it collects the boundary, Content-Length, file name and part Content-Type, then streams
 * the file body to disk, reports progress to the listener held by PcFilePathManager under an id
 * from a shared static counter, and records in uploadIsSuccess whether the whole file arrived.
 */
package com.cylerix.android.keepdrop.socket;

import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.constant.PathConstants;
import com.cylerix.android.keepdrop.socket.business.WebReceiveModel;
import com.cylerix.android.keepdrop.util.KeepShareUtil;
import com.cylerix.android.keepdrop.util.ShareFileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 读取http请求的输入流 分配给这个类进行解析
 * </p>
 */
public class Request {

	/** 接收socket 数据流 */
	private InputStream input;

	/** 请求地址 */
	private String uri;

	/** 请求方法 get post */
	private String method;

	/** 存放请求头 */
	private Map<String, String> headers;

	private Map<String, String> parameters;

	private int contentLength;

	/** 上传请求标识 */
	public static final String UPLOAD = "upload";
	/**
	 * parseHttp compares type against SHARE_TYPE only; any other value, PC_TYPE included, takes
	 * the parsePC path.
	 */
	public static final String SHARE_TYPE = "SHARE_TYPE";
	public static final String PC_TYPE = "PC_TYPE";
	public String type;

	/**
	 * Becomes true only at the end of a parsePC upload that wrote every expected byte; each early
	 * return and each caught exception leaves or sets it false.
	 */
	public boolean uploadIsSuccess = false;
	/**
	 * Maps each id taken from nameId to the file name parsed from this request's part header.
	 */
	public Map<Integer,String> names = new HashMap<>();

	/** 初始化 */
	public Request(InputStream input,String type) {
		this.headers = new HashMap<String, String>();
		this.parameters = new HashMap<String, String>();
		this.input = input;
		this.type = type;
	}

	public boolean getUpLoadResult(){
		return uploadIsSuccess;
	}

	private static final int SIZE = 2048;
	public static final String TAG = "Request";

	public static final int nextLine = 2;

	/**
	 * Static, so the Origin value found by the latest parse is visible to every instance; nothing
	 * in this class resets it.
	 */
	public static String origin = "";

	/**
	 * Each non-empty line is stored as characters with CR bytes dropped; parsePC treats element 0
	 * as the request line.
	 */
	public ArrayList<ArrayList<Character>> lines = new ArrayList<>();

	/**
	 * Carriage return; the parsers drop it so that a line ends at the line feed alone.
	 */
	public int CHAR_R = 13;

	/**
	 * Line feed, the byte that ends each line in both byte-by-byte parsers.
	 */
	public int CHAR_N = 10;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Reads the content-length entry of headers and returns 0 when it is absent; a non-numeric
	 * value makes parseInt throw NumberFormatException.
	 */
	public int getContentLength() {
		if (headers.get("content-length") != null) {
			return Integer.parseInt(headers.get("content-length"));
		} else {
			return 0;
		}
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Static counter shared by all instances; parsePC pre-increments it, so the first described
	 * upload gets id 1, and that id is used for the later progress and completion callbacks.
	 */
	public static int nameId = 0;
	/**
	 * Unboxes the list into an array; the size check always passes, so only a null list yields
	 * null and an empty list yields an empty array.
	 */
	private byte[] listTobyte(List<Byte> data){
		byte[] byteArray = null;
		if (data != null && data.size() >= 0) {
			byteArray = new byte[data.size()];
			int index = 0;
			for (Byte b : data) {
				byteArray[index++] = b.byteValue();
			}
		}
		return byteArray;
	}

	public static final int READ_SZIE = 4096;

	/**
	 * Reads the whole stream into memory. Header and part lines are scanned until boundary,
	 * Content-Length, file name and part type are known, and every byte after the next blank line
	 * is buffered. Reading stops at the closing delimiter line, and the buffered bytes minus that
	 * trailer are saved under the last path segment of the file name.
	 */
	public void parseNew(){
		int data = 0;
		InputStream inputStream = new BufferedInputStream(input);
		String boundary = "";
		String origin1 = "";
		String fileSize = "";
		String fileName = "";
		String fileType = "";
		int lastLineLength = 0;
		int boundarySize = 0;
		List<Byte> news = new ArrayList<>();
		try {
			Log.i(TAG,"try start");
			ArrayList<Character> chars1 = new ArrayList<>();
			boolean isStartDownload = false;
			while ((data = inputStream.read()) != -1){
				//第一个行的空行之后的内容，就是要保存的文件的流
				Log.i(TAG,"isStartDownload is:"+isStartDownload);
				// The byte is stored before it is examined, so the LF that starts the download is
				// not kept, while the CRLFs and text of the closing delimiter are.
				if (isStartDownload){
					news.add((byte) data);
				}
				if (data == CHAR_N) {
					//新的空行 正式开保存文件
					if (chars1.size() == 0 && !TextUtils.isEmpty(boundary)
							&& !TextUtils.isEmpty(fileSize) && !TextUtils.isEmpty(fileName)
							&& !TextUtils.isEmpty(fileType)){
						isStartDownload = true;
					}
					if (chars1.size() != 0){
						lines.add(chars1);
						Log.i(TAG,"lines size is:"+lines.size());
					}
					String ss = "";
					for (Character c : chars1){
						ss += c;
					}
					Log.i(TAG,"ss is:"+ss);
					if (RequestUtil.isOrigin(ss)){
						origin1 = RequestUtil.getOrigin(ss);
						origin = origin1;
						Log.i(TAG,"origin1 is:"+origin1);
					}
					if (RequestUtil.isBoundary(ss)){
						boundary = RequestUtil.getBoundary(ss);
					}
					if (RequestUtil.isContentLength(ss)){
						fileSize = RequestUtil.getContentLength(ss);
					}
					if (RequestUtil.isFilename(ss)){
						fileName = RequestUtil.getFileName(ss);
					}
					if (!TextUtils.isEmpty(fileName)){
						if (RequestUtil.isFileType(ss)){
							fileType = RequestUtil.getFileType(ss);
						}
					}
					// Matches the delimiter line inside the body: the header line holding
					// boundary= and the closing line ending in -- are excluded. The +2 adds back
					// the CRLF that ss does not contain.
					if (!TextUtils.isEmpty(boundary)
							&& ss.contains(boundary) && !ss.contains(RequestUtil.boundary) && !ss.contains(boundary+"--")){
						boundarySize = ss.length()+2;
					}
					//最后行 ---boundary--- 行 下载结束
					if (ss.contains("--"+boundary+"--")){
						lastLineLength = ss.length();
						Log.i(TAG,"ss.contains boundary -- will end");
						break;
					}
					chars1.clear();
				} else if (data != CHAR_R) {
					chars1.add((char) data);
				}
				Log.i(TAG,"data1 is:"+data);
				Log.i(TAG,"news.size is:"+news.size());
				Log.i(TAG,"data2 is:"+(byte)data);
			}
			Log.i(TAG,"boundary is:"+boundary);
			Log.i(TAG,"origin is:"+origin);
			Log.i(TAG,"fileSize is:"+fileSize);
			Log.i(TAG,"fileName is:"+fileName);
			Log.i(TAG,"fileType is:"+fileType);
			Log.i(TAG,"lastLineLength is:"+lastLineLength);
			Log.i(TAG,"boundarySize is:"+boundarySize);
		}catch (Exception e){
			Log.i(TAG,"has error");
			e.printStackTrace();
			return;
		}
		List<Byte> subList = new ArrayList<>();
		// The buffer ends with a CRLF, the closing line and its CRLF, so lastLineLength+4 bytes
		// are cut. For example, 1050 buffered bytes and a 46-character closing line keep the first
		// 1000.
		int endIndex = news.size() - lastLineLength - 4;
		// If no closing line was seen, or the buffer is shorter than the trailer, nothing is
		// saved.
		if (lastLineLength == 0 || endIndex < 0){
			return;
		}
		List<Byte> byteList = news.subList(0,endIndex);
		subList.addAll(byteList);
		byte[] bytes = this.listTobyte(subList);
		ShareFileUtil.Companion.saveFile(bytes,"/storage/emulated/0/"+File.separator+lastPathSegment(fileName),
				false,0,0);
	}

	/**
	 * Parses a PC-side request. Non-upload requests end at the first blank line, and a ping URI
	 * ends them right after the request line. For an upload the loop breaks at the blank line
	 * before the file bytes, leaving the stream at the file content; the body size is then derived
	 * from Content-Length, and the bytes are streamed to SOCKET_PC_RECEIVE_PATH.
	 */
	public void parsePC() {
		InputStream inputStream = new BufferedInputStream(input);
		ArrayList<Character> chars1 = new ArrayList<>();
		String boundary1 = "";
		String origin1 = "";
		String fileSize1 = "";
		String fileName1 = "";
		String fileType1 = "";
		float lastLineLength1 = 0;
		float boundarySize1 = 0;
		long readSize = 0;
		List<Byte> news = new ArrayList<>();
		long needReadFileSize = 0;
		boolean isUpload = false;//判断是不是上传 上传和获取状态 和心跳包 兼容处理
		boolean isFirst = true;//判断是不是第一行
		try {
			Log.i(TAG,"try start");
			float hasReadSize = 0;
			boolean isStartDownload = false;
			int data = 0;
			String ss = "";
			String head = "";
			while ((data = inputStream.read()) != -1){
				// Collects raw bytes from just after the body's boundary line until the file name
				// is parsed, so the Content-Disposition line is kept undecoded for the name
				// recovery below.
				if (boundarySize1 != 0 && TextUtils.isEmpty(fileName1)){
					news.add((byte) data);
				}
				// Counts every byte read after the blank line that ends the request headers, CR
				// bytes included, so at the break it equals the size of the part preamble: the
				// boundary line, the part headers and their blank line.
				if (isStartDownload){
					hasReadSize++;
				}
				if (data == CHAR_R) {
					continue;
				} else if (data == CHAR_N) {
					if (isUpload){
						//没有开始解析 <文件流> 部分 时 退出头部解析 进行文件流的解析
						if (chars1.size() == 0 && !TextUtils.isEmpty(boundary1)
								&& !TextUtils.isEmpty(fileSize1) && !TextUtils.isEmpty(fileName1)
								&& !TextUtils.isEmpty(fileType1)){
                            Log.i(TAG,"upload head is------------------------------>:"+head);
							break;
						}
					}
					else {
						if (TextUtils.isEmpty(origin)){
						}
					}
					//新的空行 正式开保存文件
					if (chars1.size() == 0 ){
						isStartDownload = true;
					}
					if (chars1.size() != 0){
						lines.add(chars1);
					}
					ss = "";
					for (Character c : chars1){
						ss += c;
					}
                    head = head+ss+"\r\n";

					//不是上传的socket 并且 遇到了第一个空行 结束读取
                    if (!isUpload){
                        if (TextUtils.isEmpty(ss)){
							Log.i(TAG,"head is------------------------------>:"+head);
                            return;
                        }
                    }

                    //记录请求方式和url
					if (isFirst){
						isFirst = false;
						ArrayList<Character> characters = lines.get(0);
                        if (characters != null){
                            String str = "";
                            for (Character character : characters){
                                str += character;
                            }
                            Log.i(TAG,"firstLineStr is:"+str);
                            //不是上传 就是其余接口 重新处理
                            if (!str.contains(UPLOAD)){
                                Log.i(TAG,"!firstLineStr.contains(UPLOAD)and firstLineStr is:"+str);
                                uri = parseUri(str);
                                Log.i(TAG,"uri is:"+uri);
                                // Heartbeat requests return right after the request line, without
                                // reading further headers.
                                if (uri.contains("ping")){
                                    return;
								}
                            }else {
                                uri = parseUri(str);
                                Log.i(TAG,"uri is:"+uri);
                                isUpload = true;
                            }
                        }
					}


					if (isUpload){
						Log.i(TAG,"ss upload is:"+ss);
					}
					if (isUpload){
						if (TextUtils.isEmpty(ss)){
							Log.i(TAG,"upload ss is null");
						}
					}

					if (RequestUtil.isOrigin(ss)){
						origin1 = RequestUtil.getOrigin(ss);
						origin = origin1;
					}
					if (RequestUtil.isBoundary(ss)){
						boundary1 = RequestUtil.getBoundary(ss);
					}
					if (RequestUtil.isContentLength(ss)){
						fileSize1 = RequestUtil.getContentLength(ss);
					}
					if (RequestUtil.isFilename(ss)){
						fileName1 = RequestUtil.getFileName(ss);
						Log.i(TAG,"fileName is:"+fileName1);
					}
					if (!TextUtils.isEmpty(fileName1)){
						if (RequestUtil.isFileType(ss)){
							fileType1 = RequestUtil.getFileType(ss);
						}
					}
					if (!TextUtils.isEmpty(boundary1)
							&& ss.contains(boundary1) && !ss.contains(RequestUtil.boundary) && !ss.contains(boundary1+"--")){
						boundarySize1 = ss.length()+2;
					}
					//最后行 ---boundary--- 行 下载结束
					if (ss.contains("--"+boundary1+"--")){
						lastLineLength1 = ss.length();
						Log.i(TAG,"ss.contains boundary -- will end");
						break;
					}
					chars1.clear();
				} else {
					chars1.add((char) data);
				}
			}
			// v covers the CRLF before the closing delimiter plus that delimiter line, which is
			// two bytes longer than the opening one; the later -2 covers its final CRLF. For
			// Content-Length 1000, 150 preamble bytes and a 40-character delimiter line,
			// boundarySize1 is 42, v is 44, and needReadFileSize is 1000-150-44-2 = 804.
			float v = boundarySize1+2;
			Log.i(TAG,"origin is:"+origin);
			Log.i(TAG,"data is:"+data);
			Log.i(TAG,"boundary is:"+boundary1);
			Log.i(TAG,"fileSize is:"+fileSize1);
			Log.i(TAG,"fileName is:"+fileName1);
			Log.i(TAG,"fileType is:"+fileType1);
			Log.i(TAG,"lastLineLength is:"+lastLineLength1);
			Log.i(TAG,"boundarySize is:"+boundarySize1);
			Log.i(TAG,"endBoundarySize is:"+v);
			Log.i(TAG,"hasReadSize is:"+hasReadSize);
			// With no Content-Length the value stays 0, and the -2 below makes it negative, so the
			// upload stops before writing.
			if (!TextUtils.isEmpty(fileSize1)){
				needReadFileSize = Integer.parseInt(fileSize1)-(long)hasReadSize-(long)v;
			}
			needReadFileSize = needReadFileSize-2;
			Log.i(TAG,"needReadFileSize is:"+needReadFileSize);
		}catch (Exception e){
			Log.i(TAG,"has error");
			e.printStackTrace();
			uploadIsSuccess = false;
			return;
		}
		int startIndex = 0;
		int nameLineSize = news.size();
		int endIndex = 0;
		boolean findIt = false;
		//<文件名流中 最后一个最后一个"和倒数第二个"之间的内容就是文件名> 所以从尾部开始找 比较效率高
        for (int i = news.size()-1; i >= 0; i--){
			char ss = (char)news.get(i).byteValue();
            if (!findIt && '"' == ss){
                findIt = true;
                endIndex = i;
            }else if ('"' == ss){
				startIndex = i;
                break;
            }
        }
		Log.i(TAG,"rowan startIndex is:"+startIndex);
		Log.i(TAG,"rowan endIndex is:"+endIndex);
		Log.i(TAG,"rowan nameLineSize is:"+nameLineSize);

		byte[] nameBytes = null;
		List<Byte> nameLine1 = new ArrayList<>();
		for (int i = startIndex+1; i < endIndex; i++) {
			nameLine1.add(news.get(i));
		}
		Log.i(TAG,"rowan nameBytes.size  is:"+nameLine1.size());
		nameBytes = listTobyte(nameLine1);
		String str = "";
		if (nameBytes != null){
			try {
				// Decoding the raw bytes as UTF-8 keeps non-ASCII names that the char-per-byte
				// header lines would mangle.
				str = new String(nameBytes, "UTF-8");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		Log.i(TAG,"rowan newFileName is:"+str);
		// Falls back to the header-derived name when decoding gave nothing; spaces are then
		// removed and only the last path segment is kept.
		String newFileName = TextUtils.isEmpty(str)?fileName1:str;
		newFileName = newFileName.replace(" ","");
		newFileName = lastPathSegment(newFileName);
		long newFileSize = 0;
		try {
			newFileSize = Long.parseLong(fileSize1);
		}catch (Exception e){
			e.printStackTrace();
		}
		// The file is announced before any body byte is read. The id is taken here, and the later
		// progress and completion calls use the current nameId.
		if (PcFilePathManager.INSTANCE.getWebTransferListener() != null){
			Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onFileDescription()");
			WebReceiveModel receiveModel = new WebReceiveModel();
			receiveModel.setFileId(""+(++nameId));
			receiveModel.setFileName(newFileName);
			receiveModel.setFileSize(newFileSize);
			receiveModel.setFileType(KeepShareUtil.Companion.getFileType(newFileName));
			names.put(nameId,fileName1);
			PcFilePathManager.INSTANCE.getWebTransferListener().onFileDescription(receiveModel);
		}else {
			Log.i(TAG,"PcFilePathManager.INSTANCE.onFileDescription() == null");
		}
		try {
			Log.i(TAG,"PcFilePathManager needReadFileSize is "+needReadFileSize);
			// A non-positive body size or an empty name ends the upload as failed without touching
			// the file.
			if (needReadFileSize <= 0){
				uploadIsSuccess = false;
				return;
			}
			if (TextUtils.isEmpty(newFileName)){
				uploadIsSuccess = false;
				return;
			}
			int isData = 0;
			Log.i(TAG,"try start");
			File file = new File(PathConstants.Companion.getSOCKET_PC_RECEIVE_PATH()+newFileName);
			// Any earlier file of the same name is removed first, because each received chunk is
			// then saved to this path in turn.
			if (file.exists()) {
				file.delete();
			}
			Thread.sleep(500);

			// A small body fits in one buffer of exactly its size. Each read asks only for the
			// bytes still missing, so it never reaches into the trailer.
			if (needReadFileSize <= READ_SZIE){
				Log.i(TAG,"needReadFileSize <= READ_SZIE");
				byte[] data1 = new byte[(int) needReadFileSize];
				while ((isData = inputStream.read(data1, 0, (int) (needReadFileSize - readSize))) != -1){
					readSize += isData;
					Log.i(TAG,"readSize is:"+readSize);
					ShareFileUtil.Companion.saveFile(Arrays.copyOf(data1, isData), PathConstants.Companion.getSOCKET_PC_RECEIVE_PATH()+newFileName, true,0,0);
					if (PcFilePathManager.INSTANCE.getWebTransferListener() != null){
						Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onProgress() pecent is"+0.5f);
						// Progress here is a fixed 0.5 per chunk; 1.0 is sent once every byte has
						// arrived.
						PcFilePathManager.INSTANCE.getWebTransferListener().onProgress(""+nameId,0.5f);
					}else {
						Log.i(TAG,"PcFilePathManager.INSTANCE.onProgress() == null");
					}
					if (readSize == needReadFileSize){
						break;
					}
				}
				// If the stream ends before the full size arrives, the upload is marked failed.
				if (readSize != needReadFileSize){
					Log.i(TAG,"read fail");
					uploadIsSuccess = false;
					return;
				}

				if (PcFilePathManager.INSTANCE.getWebTransferListener() != null){
					Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onProgress() pecent is"+1.0f);
					PcFilePathManager.INSTANCE.getWebTransferListener().onProgress(""+nameId,1.0f);
				}else {
					Log.i(TAG,"PcFilePathManager.INSTANCE.onProgress() == null");
				}
			}else {
				Log.i(TAG,"needReadFileSize > READ_SZIE");
				// A large body is read in READ_SZIE chunks until at most READ_SZIE bytes remain;
				// stopping then keeps a full-buffer read from consuming trailer bytes.
				byte[] data1 = new byte[READ_SZIE];
				List<Byte> datas = new ArrayList<>();
				float lastReadSize = 0;
				while ((isData = inputStream.read(data1)) != -1){
					readSize += isData;
					Log.i(TAG,"data is:"+isData);
					Log.i(TAG,"readSize is:"+readSize);
					for (int index = 0;index < isData;index++){
						datas.add(data1[index]);
					}
					byte[] bytes = this.listTobyte(datas);
					ShareFileUtil.Companion.saveFile(bytes, PathConstants.Companion.getSOCKET_PC_RECEIVE_PATH()+newFileName, true,0,0);
					datas.clear();
					// Fraction of the body written so far, reported under the current nameId.
					float pecent = (float)readSize/needReadFileSize;
					Log.i(TAG,"pecent is:"+pecent);
					if (PcFilePathManager.INSTANCE.getWebTransferListener() != null){
						Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onProgress() pecent is:"+pecent);
						PcFilePathManager.INSTANCE.getWebTransferListener().onProgress(""+nameId,pecent);
					}else {
						Log.i(TAG,"PcFilePathManager.INSTANCE.onProgress() == null");
					}

					// For a 10000-byte body with full reads, the first 4096 bytes leave 5904 and
					// the next 4096 leave 1808, which ends this loop.
					lastReadSize = needReadFileSize-readSize;
					if (lastReadSize<=READ_SZIE){
						break;
					}
				}
				Log.i(TAG,"lastReadSize is"+lastReadSize);
				// Reads exactly the remaining bytes, looping because a single read may return
				// fewer than asked.
				byte[] lastData = new byte[(int)lastReadSize];
				int lastRead = 0;
				while (lastRead < lastData.length && (isData = inputStream.read(lastData, lastRead, lastData.length - lastRead)) != -1){
					lastRead += isData;
				}
				// The tail is saved only when it is complete and the total matches the expected
				// size; otherwise it is not written and the upload fails.
				if (lastRead == lastData.length && readSize + lastRead == needReadFileSize){
					Log.i(TAG,"read last success");
					ShareFileUtil.Companion.saveFile(lastData, PathConstants.Companion.getSOCKET_PC_RECEIVE_PATH()+newFileName, true,0,0);
					if (PcFilePathManager.INSTANCE.getWebTransferListener() != null){
						Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onProgress() pencent is:"+1.0f);
						PcFilePathManager.INSTANCE.getWebTransferListener().onProgress(""+nameId,1.0f);
					}else {
						Log.i(TAG,"PcFilePathManager.INSTANCE.onProgress() == null");
					}
				}else {
					Log.i(TAG,"read last fail");
					uploadIsSuccess = false;
					return;
				}
			}
			// Reached only after every byte has been saved.
			uploadIsSuccess = true;
			if (PcFilePathManager.INSTANCE.getWebTransferListener() != null){
				Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onComplete()");
				PcFilePathManager.INSTANCE.getWebTransferListener().onComplete(""+nameId);
			}else {
				Log.i(TAG,"PcFilePathManager.INSTANCE.onComplete() == null");
			}

		}catch (Exception e){
			Log.i(TAG,"has error");
			e.printStackTrace();
			uploadIsSuccess = false;
		}
		Log.i(TAG,"has end");
	}

	private WebReceiveModel webReceiveModel;

	/**
	 * Keeps the text after the last / or \, so a sent name such as a/b\c.txt becomes c.txt. Null,
	 * . and .. give an empty string, which parsePC rejects.
	 */
	private static String lastPathSegment(String name) {
		if (name == null) {
			return "";
		}
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String last = name.substring(cut + 1);
		if (".".equals(last) || "..".equals(last)) {
			return "";
		}
		return last;
	}

	/**
	 * SHARE_TYPE requests only need the URI; every other type goes through the full PC parser.
	 */
	public void parseHttp(){
		if (SHARE_TYPE.equals(type)){
			parse();
		}else {
			parsePC();
		}
	}



	/**
	 * 开始解析请求 后台服务当前一直都在监听请求 所以解析一直在阻塞进行
	 */
	public void parse() {
		// Uses only what one read returns, up to SIZE bytes, and maps each byte to a char. If the
		// read throws, i stays -1 and the request text is empty.
		StringBuffer request = new StringBuffer(SIZE);
		byte[] bytes = new byte[SIZE];
		int i = -1;
		try {
			i = input.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int k = 0; k < i; k++) {
			request.append((char) bytes[k]);
		}
		Log.i(TAG,"************Http-request*****************");
		Log.i(TAG,request.toString());
		// Slashes become backslashes before the URI is cut out, so GET /a/b HTTP/1.1 yields \a\b.
		this.uri = parseUri(request.toString().replace('/', '\\'));
		Log.i(TAG,"uri is:"+uri);
	}

	/**
	 * 解析请求地址
	 * 
	 * @param: requestString
	 * @return String
	 */
	private String parseUri(String requestString) {
		// Returns the text between the first and second space, e.g. /upload?x from POST /upload?x
		// HTTP/1.1, or null when the line has fewer than two spaces.
		int index1, index2;
		index1 = requestString.indexOf(' ');
		Log.i(TAG,"index1 is:"+index1);
		if (index1 != -1) {
			index2 = requestString.indexOf(' ', index1 + 1);
			Log.i(TAG,"index2 is:"+index2);
			if (index2 > index1)
				return requestString.substring(index1 + 1, index2);
		}
		return null;
	}

	public String getUri() {
		return uri;
	}

	public void processFileUpload() {
	}
}
