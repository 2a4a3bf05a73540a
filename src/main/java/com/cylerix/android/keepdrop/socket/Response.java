/*
 * Hand-builds HTTP/1.1 responses on a socket output stream for a small web server that serves two
 * clients: a share download page, and a browser client on a PC that exchanges files with the
 * phone. The caller builds a Response around the connection's stream, calls setRequest, then
 * sendDataToClient, which picks one responder by substring tests on the request URI. Each
 * responder writes a status line, headers with a Content-length and the body, then closes sout and
 * output, so one instance answers one request. File downloads look up SendFileModel entries in
 * static lists held by ResponseJsonUtil and report progress, completion and cancel to
 * PcFilePathManager listeners. JSON bodies come from ResponseJsonUtil, and CORS headers are added
 * when Request.origin is set.
 */
package com.cylerix.android.keepdrop.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.manager.IdManager;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem;
import com.cylerix.android.keepdrop.socket.business.FileSendException;
import com.cylerix.android.keepdrop.socket.business.WebTransferApi;
import com.cylerix.android.keepdrop.socket.model.SendFileModel;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.ApkUtil;
import com.cylerix.android.keepdrop.util.PersonUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * One instance serves one request: every responder closes sout and output in its finally block, so
 * a second send on the same instance writes to closed streams.
 */
public class Response {
    /**
     * Chunk size for sendAPK; sendFile and sendFileThumb read four times this, 4096 bytes per
     * read.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Marker before the file id in a PC download URI; getPcFileId splits on it, and
     * sendDataToClient needs it together with DOWNLOAD to start a file send and rejects it in the
     * static-asset branches.
     */
    public static final String PATH = "path=";
    public static final String DOWNLOAD = "download";
    public static final String TAG = "Response";
    Request request;
    OutputStream output;
    /**
     * Wraps output; every responder writes through it, and closing it also closes output.
     */
    DataOutputStream sout;
    public String type;
    public Context conext;
    public static final String INDEX_HTML = "index.html";
    public static final String INDEX_HTM = "index.htm";
    public static final String HTML_TYPE = "text/html";
    public static final String JS_TYPE = "application/javascript";
    public static final String CSS_TYPE = "text/css";
    public static final String IMAGE_TYPE = "image/jpeg";
    public static final String JSON_TYPE = "application/json";
    public static final String CLIENT_HTM = "client.htm";
    public static final String CLIENT_HTML = "client.html";
    public static final String CANCLE = "cancel";
    public static final String closeclient = "closeclient";
    /**
     * Used as a substring test in sendDataToClient, so any URI containing "pc" or "PC" gets the
     * client page; also the asset folder for the PC client's files.
     */
    public static final String PC = "pc";
    public static final String NEW_PC = "PC";
    /**
     * URIs containing this are thumbnail requests; the png branch excludes them so they reach
     * sendFileThumb.
     */
    public static final String PHONE_THUNB_IMG = "phoneThumbImg";
    public boolean isFirstInit= true;
    /**
     * Static, so shared by every instance: only the first ping after the process starts schedules
     * the disconnect check, and later pings only reset the disconnect flag.
     */
    public static boolean isFrist=true;
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Leaves conext and type null; a null type sends sendDataToClient down the PC branch.
     */
    public Response(OutputStream output) {
        this.output = output;
        sout = new DataOutputStream(output);
    }

    /**
     * A type of "SHARE_TYPE" selects the share-page routes in sendDataToClient and any other value
     * selects the PC routes; conext supplies the assets.
     */
    public Response(OutputStream output,Context conext,String type) {
        this.output = output;
        this.sout = new DataOutputStream(output);
        this.conext = conext;
        this.type = type;
    }

    /**
     * 设置请求
     * @param request
     */
    public void setRequest(Request request) {
        // Must be set before sendDataToClient or sendAPK, which both read the URI from it.
        this.request = request;
    }

    /**
     * 发送数据到client 下载
     *
     */
    public void sendDataToClient() {
        // Routing is by substring tests on the raw URI, so the order of the tests below decides
        // which responder wins.
        String url = request.getUri();
        Log.i(TAG, "url is:" + url);

        // Share mode: a URI equal to a single backslash gets the download page, then png, css and
        // apk are tried in that order; a URI matching none of them gets no reply from this method.
        if("SHARE_TYPE".equals(type)){
            if (url != null && "\\".equals(url)) {
                sendHtml();
            } else if (url != null && url.contains("png")) {
                sendImage();
            } else if (url != null && url.contains("css")) {
                // getRequestFileName keeps the text after the last backslash, and sendCss looks
                // that name up under share/ in the assets.
                String cssName = getRequestFileName(url);
                Log.i(TAG, "css Name is"+cssName);
                sendCss(cssName);
            } else if (url != null && url.contains("apk")) {
                // The name only goes into the Content-Disposition header; the bytes come from the
                // path saved under current_apk_path.
                sendAPK("KeepDrop.apk");
            }
        }else{ //PC上看这里
            // A null URI ends the request without writing anything.
            if(null == url){
                Log.i(TAG,"url == null");
                return;
            }
            // A separate if, not part of the chain below, so a URI that also matches a later
            // branch goes through that branch too, after the client page has been sent and the
            // streams closed.
            if("/".equals(url) || url.contains(CLIENT_HTM) || url.contains(CLIENT_HTML)
                    || url.contains(INDEX_HTML) || url.contains(INDEX_HTM) || url.contains(PC) || url.contains(NEW_PC)){
                // Loading the client page counts as the PC connecting, and the listener is told
                // before the page is written.
                if(PcFilePathManager.INSTANCE.getWebTransferListener() != null){
                    Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onConnected()");
                    PcFilePathManager.INSTANCE.getWebTransferListener().onConnectChange(true);
                }else{
                    Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener() == null");
                }

                Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onConnected().....");
                sendPcClientHtml(CLIENT_HTML);
            }

            // Each static-asset branch skips URIs that contain DOWNLOAD or PATH, so a download
            // request whose id happens to contain "js", "png" or "css" falls through to the
            // file-send branch.
            if(url.contains("js") && !url.contains(DOWNLOAD) && !url.contains(PATH)){
                sendPcCssOrJsOrImage(url,JS_TYPE);
            }else if(url.contains("png") && !url.contains(DOWNLOAD) && !url.contains(PATH) && !url.contains(PHONE_THUNB_IMG)){
                sendPcCssOrJsOrImage(url,IMAGE_TYPE);
            }else if(url.contains("css") && !url.contains(DOWNLOAD) && !url.contains(PATH)){
                sendPcCssOrJsOrImage(url,CSS_TYPE);
            }else if(url.contains("ico") && !url.contains(DOWNLOAD) && !url.contains(PATH)){
                // Any URI containing "ico" gets favicon.ico from the pc asset folder, whatever
                // file it names.
                String icon = "favicon.ico";
                sendICOImage(icon,IMAGE_TYPE);
            }else if(url.contains("init")){ //第一次进入页面
                // The 0 is passed straight to ResponseJsonUtil.getInitJson to build the first-load
                // data.
                sendInit(0);
            }else if(url.contains("/headimg")){//请求头像
                sendAvatar();
            }else if(url.contains("ping")){//心跳
                // Each heartbeat is answered with ping JSON and sets the PC disconnect flag back
                // to false; the delayed check is posted only on the first heartbeat, because
                // isFrist is static.
                sendPing(0);
                PcFilePathManager.INSTANCE.setPcIsDisconnect(false);
                        if(isFrist){
                            isFrist = false;
                            PcFilePathManager.INSTANCE.getHandler().postDelayed(PcFilePathManager.INSTANCE.getCheckPcDisconnect(),PcFilePathManager.INSTANCE.getCheckPcDisconnectTime());
                        }
            }else if(url.contains("upload")){//开始上传
                // The boolean from request.getUpLoadResult() is passed as isCancel to the same
                // JSON builder that the cancel routes use.
                sendDownloadOrUpload(request.getUpLoadResult());
            }else if(url.contains(DOWNLOAD) && url.contains(PATH)){//RESPONSE 开始发送文件
                // For example "?action=download&path=abc" gives the id "abc"; an unknown id yields
                // a null model, and sendFile answers 404.
                String pcFileId = getPcFileId(url);
                Log.i(TAG,"ResponseJsonUtil.localSendFileModels.size() is:"+ResponseJsonUtil.localSendFileModels.size());
                sendFile(getSendFileModelByPcFileId(pcFileId));
            }else if(url.contains(CANCLE)){

                if(PcFilePathManager.INSTANCE.getWebTransferListener() != null){
                    // The cancel event carries Request.nameId as a string, and the reply reuses
                    // the download/upload JSON with isCancel true.
                    Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener().onCancel() nameId is:"+Request.nameId);
                      PcFilePathManager.INSTANCE.getWebTransferListener().onCancel(""+Request.nameId);
                }else{
                    Log.i(TAG,"PcFilePathManager.INSTANCE.getWebTransferListener() == null");
                }
                sendDownloadOrUpload(true);
            }else if(url.contains(PHONE_THUNB_IMG)){ //PC
                Log.i(TAG,"PHONE_THUNB_IMG start"+url);
                String phoneThumbImg = "";
                // Drops only the first character, so "/phoneThumbImg7" becomes "phoneThumbImg7",
                // and that is compared with getSendPcThumbId.
                if(url.length() > 2){
                    phoneThumbImg = url.substring(1);
                }
                Log.i(TAG,PHONE_THUNB_IMG+" is"+phoneThumbImg);
                sendFileThumb(getSendFileModelByPcThumbId(phoneThumbImg));

            }else if(url.contains(closeclient)) {
                // The reply goes out first, then the listener gets a FileSendException with error
                // code 2 and the PC transfer id, then WebTransferApi marks the PC offline.
                sendDownloadOrUpload(true);
                if (PcFilePathManager.INSTANCE.getWebTransferListener() != null) {
                    Log.i(TAG, "PcFilePathManager.INSTANCE.getWebTransferListener().onException()");
                    FileSendException fileSendException = new FileSendException();
                    fileSendException.setErrorCode(2);
                    fileSendException.setDeviceId(IdManager.INSTANCE.getTranferIdPC());
                    PcFilePathManager.INSTANCE.getWebTransferListener().onException(fileSendException);
                } else {
                    Log.i(TAG, "PcFilePathManager.INSTANCE.getWebTransferListener() == null");
                }
                WebTransferApi.INSTANCE.pcOffLine();
            }
        }



    }

    /**
     * 根据文件路径获取文件的id
     * @param path
     * @return
     */
    public String getFileId(String path){
        // Returns the id of the first pending model whose path matches exactly; an empty path or
        // no match gives an empty string, never null.
        if(TextUtils.isEmpty(path)){
            return "";
        }

        for(int i=0;i< ResponseJsonUtil.localSendFileModels.size();i++){
            if(path.equals(ResponseJsonUtil.localSendFileModels.get(i).getFilePath())){
                return ResponseJsonUtil.localSendFileModels.get(i).getFileId();
            }
        }

        return "";

    }

    /**
     *根据PC 的fieldId获取发送的文件的类
     * @param pcfileId
     * @return
     */
    public SendFileModel getSendFileModelByPcFileId(String pcfileId){
        // Pending files are searched first, then completed ones, so a file that sendFile already
        // moved to the completed list can still be found and downloaded again; no match returns
        // null.
        for(int i=0;i< ResponseJsonUtil.localSendFileModels.size();i++){
            SendFileModel fileModel = ResponseJsonUtil.localSendFileModels.get(i);
            if(fileModel.getSendPcId().equals(pcfileId)){
                return fileModel;
            }
        }
        for(int i=0;i< ResponseJsonUtil.downLoadSuccessFileModels.size();i++){
            SendFileModel fileModel = ResponseJsonUtil.downLoadSuccessFileModels.get(i);
            if(fileModel.getSendPcId().equals(pcfileId)){
                return fileModel;
            }
        }
        return null;

    }

    /**
     *根据PC 的fieldId获取发送的图片的类
     * @param pcfileId
     * @return
     */
    public SendFileModel getSendFileModelByPcThumbId(String pcfileId){
        // Only pending files are searched, so a thumbnail of a file already moved to
        // downLoadSuccessFileModels resolves to null and gets a 404.
        for(int i = 0; i< ResponseJsonUtil.localSendFileModels.size(); i++){
            SendFileModel fileModel = ResponseJsonUtil.localSendFileModels.get(i);
            if(fileModel.getSendPcThumbId().equals(pcfileId)){
                return fileModel;
            }
        }
        return null;

    }
    /**
     * PC 下载请求里获取文件的id
     * PC 地址为 ： ?action=download&path=xxxx
     * @param path
     * @return
     */
    public String getPcFileId(String path){
        if(TextUtils.isEmpty(path)){
            Log.i(TAG,"getFileName TextUtils.isEmpty(url)");
            return "";
        }
        // PATH has no regex metacharacters. "?action=download&path=abc" splits into two parts and
        // gives "abc". A URI with path= twice splits into three parts, and one ending in path=
        // leaves one part once trailing empty parts are dropped; both return an empty string.
        String[] paths = path.split(PATH);
        Log.i(TAG,"paths.length is："+paths.length);
        if(null != paths && paths.length == 2){
            return paths[1];
        }
        return "";
    }




    /**
     * Sends the local avatar bytes from PersonUtil labelled image/jpeg.
     */
    public void sendAvatar(){
        try {
            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            byte[] buff = null;

            buff = PersonUtil.INSTANCE.getLocalAvatar();
            int length = 0;
            // A null avatar is sent as Content-length 0 with no body, still under the 200 status
            // line.
            if(buff != null){
                Log.i(TAG,"buff is not null");
                length = buff.length;
            }else{
                Log.i(TAG,"buff is null");
            }
            Log.i(TAG,"sendAvatar length is:"+length);
            // Content-length must equal the number of bytes written after the blank line;
            // writeBytes writes the low byte of each char, which covers this ASCII header.
            String header = "Content-Type: " + IMAGE_TYPE + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + length + " \r\n\r\n";
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);

            if(buff != null){
                sout.write(buff);
            }

            sout.flush();
            // The finally block closes both streams again, so they are also released when a write
            // throws.
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Answers the heartbeat with JSON for pingType, in the same status-line, header and CORS
     * layout as sendInit and sendDownloadOrUpload.
     */
    public void sendPing(int pingType){

        try {



            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            String result = ResponseJsonUtil.getPingJson(pingType);
            Log.i(TAG,"sendPing result is:"+result);
            // The length counts encoded bytes rather than chars, so multi-byte characters still
            // match Content-length; the same getBytes conversion writes the body below.
            int length = result.getBytes().length;

            String header = "";
            // With no Origin on the request the plain headers are used; otherwise the origin is
            // echoed back with credential and preflight headers so a page from another origin can
            // read the reply. Max-Age 86400 seconds is one day.
            if(TextUtils.isEmpty(Request.origin)){
                header = "Content-Type: " + JSON_TYPE + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + length + " \r\n\r\n";
            }else{
                header = "Content-Type: " + JSON_TYPE + "; charset=utf-8 \r\n"
                        + "Connection: close\r\n"
                        + "Access-Control-Allow-Origin: " + Request.origin +"\r\n"
                        + "Access-Control-Allow-Headers: *" + "\r\n"
                        + "Access-Control-Allow-Credentials: true" + "\r\n"
                        + "Access-Control-Allow-Methods: GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS" + "\r\n"
                        + "Access-Control-Max-Age: 86400" + "\r\n"
                        + "Content-length: " + length + " \r\n\r\n";
            }

            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(result.getBytes());

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * isCancel is true from the cancel and closeclient routes; the upload route passes the upload
     * result instead.
     */
    public void sendDownloadOrUpload(boolean isCancel){

        try {



            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            String result = ResponseJsonUtil.getDownloadOrUpload(isCancel);
            Log.i(TAG,"sendPing result is:"+result);
            int length = result.getBytes().length;
            String header = "";
            if(TextUtils.isEmpty(Request.origin)){
                header = "Content-Type: " + JSON_TYPE + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + length + " \r\n\r\n";
            }else{
                header = "Content-Type: " + JSON_TYPE + "; charset=utf-8 \r\n"
                        + "Connection: close\r\n"
                        + "Access-Control-Allow-Origin: " + Request.origin +"\r\n"
                        + "Access-Control-Allow-Headers: *" + "\r\n"
                        + "Access-Control-Allow-Credentials: true" + "\r\n"
                        + "Access-Control-Allow-Methods: GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS" + "\r\n"
                        + "Access-Control-Max-Age: 86400" + "\r\n"
                        + "Content-length: " + length + " \r\n\r\n";
            }
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(result.getBytes());

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    public void sendInit(int initType){

        try {



            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            // initType is passed through unchanged; sendDataToClient always calls this with 0.
            String result = ResponseJsonUtil.getInitJson(initType);
            Log.i(TAG,"sendInit result is:"+result);
            int length = result.getBytes().length;
            String header = "";
            if(TextUtils.isEmpty(Request.origin)){
                header = "Content-Type: " + JSON_TYPE + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + length + " \r\n\r\n";
            }else{
                header = "Content-Type: " + JSON_TYPE + "; charset=utf-8 \r\n"
                        + "Connection: close\r\n"
                        + "Access-Control-Allow-Origin: " + Request.origin +"\r\n"
                        + "Access-Control-Allow-Headers: *" + "\r\n"
                        + "Access-Control-Allow-Credentials: true" + "\r\n"
                        + "Access-Control-Allow-Methods: GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS" + "\r\n"
                        + "Access-Control-Max-Age: 86400" + "\r\n"
                        + "Content-length: " + length + " \r\n\r\n";
            }

            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(result.getBytes());

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * sendDataToClient always passes CLIENT_HTML, so every client-page URI, including "/" and
     * index.html, gets pc/client.html.
     */
    public void sendPcClientHtml(String htmlName){
        try {
            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            byte[] buff = null;

            // The asset is read into a buffer sized by available(), and buff.length then becomes
            // the Content-length.
            try (InputStream in = conext.getAssets().open(PC+"/" + htmlName)) {
                int length = in.available();
                Log.i(TAG,"sendPcClientHtml length is:"+length);
                buff = new byte[length];
                in.read(buff);
            }
            String header = "Content-Type: " + HTML_TYPE + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + buff.length + " \r\n\r\n";
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(buff);

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Despite the parameter name, cssName is any asset file name under pc/, and type becomes the
     * Content-Type.
     */
    public void sendICOImage(String cssName,String type) {
        try {
            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            byte[] buff = null;

            try (InputStream in = conext.getAssets().open(PC+"/" + cssName)) {
                int length = in.available();
                Log.i(TAG,"sendICOImage length is:"+length);
                buff = new byte[length];
                in.read(buff);
            }
            String header = "Content-Type: " + type + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + buff.length + " \r\n\r\n";
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(buff);

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void sendPcCssOrJsOrImage(String cssName,String type){
           try {
               String statusLine = "HTTP/1.1 200 OK \r\n";
               Log.i(TAG, "line=" + statusLine);

               InputStream in;
               try {
                   in = conext.getResources().getAssets().open(PC + cssName);
               } catch (FileNotFoundException e) {
                   // A missing asset gets a 404 whose Content-Length of 23 is the length of
                   // "<h1>File Not Found</h1>" (4 + 14 + 5 characters); the return still runs the
                   // finally block, which closes both streams.
                   String notFound = "HTTP/1.1 404 File Not Found \r\n" + "Content-Type: text/html \r\n" + "Content-Length: 23 \r\n" + "\r\n" + "<h1>File Not Found</h1>";
                   sout.write(notFound.getBytes());
                   return;
               }
               byte[] buff = null;
               try {
                   int length = in.available();
                   Log.i(TAG,"sendPcCssOrJsOrImage length is:"+length);
                   buff = new byte[length];
                   in.read(buff);
               } finally {
                   in.close();
               }
               // Here the 200 status line is written only after the asset was opened and read, so
               // a missing asset never produces a 200 line followed by a 404.
               sout.write(statusLine.getBytes());
               String header = "Content-Type: " + type + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + buff.length + " \r\n\r\n";
               Log.i(TAG, "header=" + header);
               sout.writeBytes(header);
               sout.write(buff);

               sout.flush();
               sout.close();


           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               if(sout != null ){
                   try{
                       sout.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
               if(output != null){
                   try{
                       output.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }

           }
    }

    /**
     * 获取请求路径中最后一个反斜杠之后的文件名
     * @param request
     * @return
     */
    public String getRequestFileName(String request){
      if(TextUtils.isEmpty(request)){
          return null;
      }
      // The Java literal holds two backslashes, which as a regex match one backslash. A request
      // with no backslash comes back whole, one made only of backslashes splits into an empty
      // array and yields an empty string, and an empty request gives null.
      String temp = "\\\\";
       String[] paths = request.split(temp);
       if(paths != null && paths.length != 0){
           String name = paths[paths.length - 1];
           Log.i(TAG,"getNameByImagePath name is:"+name);
           return name;
       }else{
           Log.i(TAG,"paths is null");
       }
       return "";
    }


    /**
     * Share-mode page from share/download.html, also sent by sendAPK when no apk path is saved;
     * unlike the PC responders, its header has no Connection: close line.
     */
    public void sendHtml(){
        try {
            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            byte[] buff = null;
            try (InputStream in = conext.getAssets().open("share/download.html")) {
                buff = new byte[in.available()];
                in.read(buff);
            }
            String header = "Content-Type: " + HTML_TYPE + "; charset=utf-8 \r\n" + "Content-length: " + buff.length + " \r\n\r\n";
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(buff);

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * cssName comes from getRequestFileName and is looked up under share/ in the assets.
     */
    public void sendCss(String cssName){
        try {
            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            byte[] buff = null;
            try (InputStream in = conext.getAssets().open("share/"+cssName)) {
                buff = new byte[in.available()];
                in.read(buff);
            }
            String header = "Content-Type: " + CSS_TYPE + "; charset=utf-8 \r\n" + "Content-length: " + buff.length + " \r\n\r\n";
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(buff);

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Always sends share/ic_launcher_round.png, whatever png the URI named, labelled image/jpeg.
     */
    public void sendImage(){
        try {
            String statusLine = "HTTP/1.1 200 OK \r\n";
            Log.i(TAG, "line=" + statusLine);

            sout.write(statusLine.getBytes());
            byte[] buff = null;
            try (InputStream in = conext.getAssets().open("share/ic_launcher_round.png")) {
                buff = new byte[in.available()];
                in.read(buff);
            }
            String header = "Content-Type: " + IMAGE_TYPE + "; charset=utf-8 \r\n" + "Content-length: " + buff.length + " \r\n\r\n";
            Log.i(TAG, "header=" + header);
            sout.writeBytes(header);
            sout.write(buff);

            sout.flush();
            sout.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sout != null ){
                try{
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try{
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    public void sendAPK(String fileName) {
        FileInputStream fis = null;
        String statusLine = "";
        String header = "";
        File file = null;
        try {
            Log.i(TAG, "request.getUri() is:" + request.getUri());
            // No saved path means there is no apk to offer, so the download page is sent instead.
            String apkPath = SPHelper.getInstance().getString("current_apk_path", "");
            Log.i(TAG, "apkPath is:" + apkPath);
            if (TextUtils.isEmpty(apkPath)) {
                sendHtml();
            } else {
                file = new File(apkPath);
                Log.i(TAG, "*************Http-response****************");
                if (file.exists()) {
                    statusLine = "HTTP/1.1 200 OK \r\n";
                    Log.i(TAG, "line=" + statusLine);

                    sout.write(statusLine.getBytes());

                    // Content-length is taken from file.length() before streaming, and the
                    // attachment name is the fileName argument, not the file's own name.
                    header = "Content-Type: " + "application/octet-stream" + "; charset=utf-8 \r\n" + "Content-Disposition: " + "attachment" + "; filename=" + fileName + "\r\n" + "Content-length: " + file.length() + " \r\n\r\n";
                    Log.i(TAG, "header=" + header);
                    sout.write(header.getBytes());
                    fis = new FileInputStream(file);
                    byte[] buff = new byte[BUFFER_SIZE];
                    int size = 0;
                    // Copies in 1024-byte chunks until read returns -1; a 3000-byte apk goes out
                    // as 1024, 1024 and 952 bytes.
                    while ((size = fis.read(buff)) != -1) {
                        Log.i(TAG, "size is:" + size);
                        sout.write(buff, 0, size);
                    }
                    // The statistics event is reported only after the whole file was written
                    // without an exception.
                    UpEventUtil.onClickEvent("AIVT00100005",conext);
                    sout.flush();
                    sout.close();
                    fis.close();

                } else {
                    // The 404 is written to output directly; the finally block then flushes and
                    // closes sout, which also closes output.
                    statusLine = "HTTP/1.1 404 File Not Found \r\n";
                    header = "Content-Type: text/html \r\n" + "Content-Length: 23 \r\n" + "\r\n" + "<h1>File Not Found</h1>";
                    System.out.println(statusLine + header);
                    output.write((statusLine + header).getBytes());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "sendAPK apk has error");
            e.printStackTrace();
        } finally {

            Log.i(TAG, "finally here.............");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sout != null) {
                try {
                    sout.flush();
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据fileId删除发送的文件类
     * @param fileId
     * @return
     */
    public boolean deleteSendFile(String fileId){

        // Returns false for an empty id or no match; otherwise it removes only the first pending
        // model with that id.
        if(TextUtils.isEmpty(fileId )){
            return false;
        }

        int index = -1;

        for(int i=0;i<ResponseJsonUtil.localSendFileModels.size();i++){
            SendFileModel fileModel = ResponseJsonUtil.localSendFileModels.get(i);
            if(fileId.equals(fileModel.getFileId())){
                index = i;
                break;
            }
        }
        Log.i(TAG,"deleteSendFile index is"+index);
        if(index == -1){
            return false;
        }

        // Removal by index after the loop, so the list is not changed while it is being scanned.
        ResponseJsonUtil.localSendFileModels.remove(index);
        return true;

    }

    /**
     * 发送文件
     * @param fileModel
     */
    public void sendFile(SendFileModel fileModel) {
        FileInputStream fis = null;
        File file = null;
        try {
            // A null model, as from an unknown PC file id, gets a 404 without any listener call.
            if(fileModel == null){
                Log.i(TAG,"sendFileModel == null");
                String statusLine = "HTTP/1.1 404 File Not Found \r\n";
                String header = "Content-Type: text/html \r\n" + "Content-Length: 23 \r\n" + "\r\n" + "<h1>File Not Found</h1>";
                Log.i(TAG, statusLine + header);
                output.write((statusLine + header).getBytes());
            }else{
                Log.i(TAG, "filePath is:" + fileModel.getFilePath());
                String path = fileModel.getFilePath();
                String fileName = "";
                // Any path ending in "apk" is parsed for its app name; when that gives a name, the
                // download is offered as that name plus ".apk", otherwise under the file's own
                // name.
                if(path.endsWith("apk")){
                    FluterApkInfoItem item = ApkUtil.Companion.parseApkFile(conext,path,0L);
                    if(item != null){
                        fileName = item.getAppName();
                    }
                }

                Log.i(TAG, "fileName is:" + fileName);
                file = new File(path);
                Log.i(TAG, "*************Http-response****************");
                if (file.exists()) {
                    if(fileModel != null){
                        Log.i(TAG,"file != null && file.exists()");
                        Log.i(TAG,"file.getName() is:"+file.getName());
                        String statusLine = "HTTP/1.1 200 OK \r\n";
                        Log.i(TAG, "line=" + statusLine);
                        sout.write(statusLine.getBytes());
                        String name = "";
                        if(TextUtils.isEmpty(fileName)){
                            name = file.getName();
                        }else{
                            name = fileName+".apk";
                        }
                        String header = "";
                        if(TextUtils.isEmpty(Request.origin)){
                            // Both header variants carry Content-length from file.length() and
                            // deny framing; the CORS variant also sends Accept-Ranges and echoes
                            // Request.origin.
                            header = "Content-Type: " + "application/octet-stream" + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-Disposition: " + "attachment" + "; filename=" + name + "\r\n" +"X-Frame-Options: deny"+ "\r\n" + "Content-length: " + file.length() + " \r\n\r\n";
                        }else{
                            header = "Content-Type: " + "application/octet-stream" + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Accept-Ranges: bytes\r\n" + "Content-Disposition: " + "attachment" + "; filename=" + name + "\r\n" +"X-Frame-Options: deny"+ "\r\n"+ "Access-Control-Allow-Origin: " + Request.origin +"\r\n"
                                    + "Access-Control-Allow-Headers: *" + "\r\n"
                                    + "Access-Control-Allow-Credentials: true" + "\r\n"
                                    + "Access-Control-Allow-Methods: GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS" + "\r\n"
                                    + "Access-Control-Max-Age: 86400" + "\r\n"
                                    + "Content-length: " + file.length() + " \r\n\r\n";
                        }
                        Log.i(TAG, "header=" + header);
                        sout.write(header.getBytes());
                        fis = new FileInputStream(file);
                        // Reads 4096 bytes at a time; the fraction sent is the running byte total
                        // divided by the file length.
                        byte[] buff = new byte[4 * BUFFER_SIZE];
                        int size = 0;
                        float progress = 0;
                        float fileLength = file.length();
                        while ((size = fis.read(buff)) != -1) {
                            progress = progress + size;
                            // For a 10240-byte file the listener gets 0.4, 0.8 and 1.0 after reads
                            // of 4096, 4096 and 2048 bytes. An empty file never enters the loop,
                            // so this division never runs with a zero length.
                            float process = progress/fileLength;
                            sout.write(buff, 0, size);

                            if(PcFilePathManager.INSTANCE.getFileSendListener() != null){
                                PcFilePathManager.INSTANCE.getFileSendListener().onProgress(fileModel.getFileId(), IdManager.INSTANCE.getTranferIdPC(),process);
                            }
                        }
                        sout.flush();
                        sout.close();
                        fis.close();
                        // Completion is reported only after every byte was written and the streams
                        // were closed.
                        if(PcFilePathManager.INSTANCE.getFileSendListener() != null){
                            Log.i(TAG,"PcFilePathManager.INSTANCE.getFileSendListener()");
                            PcFilePathManager.INSTANCE.getFileSendListener().onComplete(fileModel.getFileId());
                        }else{
                            Log.i(TAG,"PcFilePathManager.INSTANCE.getFileSendListener() == null");
                        }

                        // The model moves from the pending list to the completed list, which
                        // getSendFileModelByPcFileId still searches, so the same link keeps
                        // working after the first download.
                        ResponseJsonUtil.downLoadSuccessFileModels.add(fileModel);
                        boolean deleteFileResult = deleteSendFile(fileModel .getFileId());
                        Log.i(TAG,"deleteFileResult is:"+ deleteFileResult);
                    }

                } else {
                    Log.i(TAG,"file == null");
                    String statusLine = "HTTP/1.1 404 File Not Found \r\n";
                    String header = "Content-Type: text/html \r\n" + "Content-Length: 23 \r\n" + "\r\n" + "<h1>File Not Found</h1>";
                    Log.i(TAG, statusLine + header);
                    output.write((statusLine + header).getBytes());
                }
            }
        } catch (SocketException e) {
            Log.i(TAG, "sendAPK apk has error SocketException");

            if(fileModel != null && PcFilePathManager.INSTANCE.getFileSendListener() != null){
                Log.i(TAG,"PcFilePathManager.INSTANCE.getFileSendListener() onCancel");
                PcFilePathManager.INSTANCE.getFileSendListener().onCancel(fileModel.getFileId());
            }else{
                Log.i(TAG,"PcFilePathManager.INSTANCE.getFileSendListener() == null");
            }
            e.printStackTrace();
        }catch (IOException e){
            Log.i(TAG, "sendAPK apk has error IOException");
            e.printStackTrace();
        }finally {

            Log.i(TAG, "finally here.............");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sout != null) {
                try {
                    sout.flush();
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }
    /**
     * 发送图片
     * @param fileModel
     */
    public void sendFileThumb(SendFileModel fileModel) {
        FileInputStream fis = null;
        File file = null;
        try {
            if(fileModel == null){
                Log.i(TAG,"sendFileModel == null");
                String statusLine = "HTTP/1.1 404 File Not Found \r\n";
                String header = "Content-Type: text/html \r\n" + "Content-Length: 23 \r\n" + "\r\n" + "<h1>File Not Found</h1>";
                Log.i(TAG, statusLine + header);
                output.write((statusLine + header).getBytes());
            }else{
                // Streams the thumbnail file, not the main file, in 4096-byte reads, with
                // file.length() as Content-length and no listener calls.
                Log.i(TAG, "getThumbFilePath is:" + fileModel.getThumbFilePath());
                String path = fileModel.getThumbFilePath();
                file = new File(path);
                Log.i(TAG, "*************Http-response****************");
                if (file.exists()) {
                    if(fileModel != null){
                        Log.i(TAG,"file != null && file.exists()");
                        Log.i(TAG,"file.getName() is:"+file.getName());
                        String statusLine = "HTTP/1.1 200 OK \r\n";
                        Log.i(TAG, "line=" + statusLine);
                        sout.write(statusLine.getBytes());

                        String header = "Content-Type: " + IMAGE_TYPE + "; charset=utf-8 \r\n" + "Connection: close\r\n" + "Content-length: " + file.length()+ " \r\n\r\n";
                        Log.i(TAG, "header=" + header);
                        sout.writeBytes(header);
                        fis = new FileInputStream(file);
                        byte[] buff = new byte[4 * BUFFER_SIZE];
                        int size = 0;
                        while ((size = fis.read(buff)) != -1) {
                            sout.write(buff, 0, size);

                        }

                        sout.flush();
                        sout.close();
                        fis.close();
                    }

                } else {
                    Log.i(TAG,"file == null");
                    String statusLine = "HTTP/1.1 404 File Not Found \r\n";
                    String header = "Content-Type: text/html \r\n" + "Content-Length: 23 \r\n" + "\r\n" + "<h1>File Not Found</h1>";
                    Log.i(TAG, statusLine + header);
                    output.write((statusLine + header).getBytes());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "sendFileThumb apk has error");
            e.printStackTrace();
        }finally {

            Log.i(TAG, "finally here.............");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sout != null) {
                try {
                    sout.flush();
                    sout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }





}
