/*
 * File and asset helpers for reading, copying, unzipping, sizing, deleting, hashing and appending,
 * which log failures or swallow them and report them through return values. Write paths go through
 * prepareFile. It removes a directory standing where a file should be, creates missing parent
 * directories and replaces a plain file that blocks one of them. Recursive deletes can first
 * rename each entry to a timestamped name and delete that. Most methods return "", 0, false or
 * null instead of throwing; copyFile(InputStream, File) is the only one that rethrows.
 */
package com.syvitia.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	/** Assets读文件 */
	public static String readAssets(Context context, String fileName) {
		InputStream inputStream = null;
		String result = "";
		try {
			// Any IOException leaves the result as "", and the stream is closed in every case.
			inputStream = context.getResources().getAssets().open(fileName);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			result = new String(buffer, "UTF-8");
		} catch (IOException e) {
		} finally {
			if (inputStream != null) {
				try {inputStream.close();} catch (Exception e) {}
				inputStream = null;
			}
		}
		return result;
	}
	
	
	/** Assets复制解压ZIP */
	public static String unZipAssets(Context context, String pathAssets, String pathTo, String entry) {
		// The asset is copied to pathTo/temp.zip and unpacked into pathTo by ZipUtils, and the
		// named entry is read back as UTF-8. On failure the extracted entry and the temporary zip
		// are deleted and "" is returned. The zip is also deleted after success.
		String result = "";
		File file = new File(pathTo);
		File tempfile = new File(file, "temp.zip"); 
		File unzipfile = new File(file, entry); 
		InputStream inputStream = null;
		try {
			copyFile(context.getResources().getAssets().open(pathAssets), tempfile);
			ZipUtils.decompress(tempfile, file);
			inputStream = new FileInputStream(unzipfile);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			result = new String(buffer, "UTF-8");
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			unzipfile.delete();
			tempfile.delete();
			result = "";
		}
		tempfile.delete();
		return result;
	}
	//统计文件夹大小
	public static long getFolderSize(File file) {
		// Sums file lengths recursively; for example, a folder holding a 10-byte file and a
		// subfolder with a 5-byte file gives 15. A non-directory makes listFiles return null, and
		// the exception this causes is caught, so the result is 0.
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + getFileSize(fileList[i]);
				}
			}
		} catch (Exception e) {
		}
		return size;
	}

	public static long getFileSize(String filename) {
		if(TextUtils.isEmpty(filename))return 0L;
		return getFileSize(new File(filename));
	}
	public static long getFileSize(File f) {
		// A null or missing file counts as 0 bytes.
		return (f != null && f.exists()) ? f.length() : 0L;
	}
	
	public static void copyFile(InputStream source, File target) throws Exception {
		BufferedOutputStream out = null;
		try {
			// The finally block closes source even on this early return, so the caller hands over
			// ownership of the stream in every case.
			if(prepareFile(target, false, false) == null) return;
			out = new BufferedOutputStream(new FileOutputStream(target));
			byte[] buf = new byte[4096];
			int len;
			while ((len = source.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			close(out);
			// A partly written target is removed before the error is rethrown wrapped in a new
			// Exception.
			delete(target);
			throw new Exception(e);
		} finally {
			close(out);
			close(source);
		}
	
	}
	
	public static boolean copyFile(String src, String target) {
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(target)) return false;
		return copyFile(new File(src), new File(target));
	}
	
	public static boolean copyFile(File src, File target) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// The target is opened without append, so an existing file is overwritten; a null or
			// missing source gives false.
			if (null == src || null == target || !src.exists() || prepareFile(target, false, false) == null) return false;
			in = new FileInputStream(src);
			out = new FileOutputStream(target);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			close(out);
			delete(target);
			return false;
		} finally {
			close(in);
			close(out);
		}
		return true;
	}
	
	public static boolean copy(File src, File target) {
		if (null == src || null == target) return false;
		// An entry that is neither a directory nor a file, for example a missing path, gives
		// false.
		if(src.isDirectory()) {
			return copyFolder(src, target);
		}else if(src.isFile()) {
			return copyFile(src, target);
		}
		return false;
	}
	
	public static boolean copy(String src, String target) {
		if(TextUtils.isEmpty(src) || TextUtils.isEmpty(target))return false;
		return copy(new File(src), new File(target));
	}
	
	/** 关闭流 */
	public static final void close(Closeable closeable) {
		// Errors from close are printed and swallowed, so it can run inside finally blocks.
		if (closeable != null) {
			try {closeable.close();} catch (Exception e) { e.printStackTrace();}
		}
	}


	/**
	 * 创建文件及其父文件夹
	 */
	public static boolean createFile(File file) {
		// Creates missing parents and an empty file. The result is false only when createNewFile
		// throws; an existing regular file counts as success.
		return prepareFile(file, true, false) != null;
	}
	
	public static File prepareDirForFile(String file) {
		return prepareFile(new File(file), false, false);
	}
	public static File prepareDirForFile(File file) {
		return prepareFile(file, false, false);
	}
	public static File prepareDirForFile(File file, boolean deleteRename) {
		return prepareFile(file, false, deleteRename);
	}
	
	public static File prepareFile(File filepath, boolean createnewfile) {
		return prepareFile(filepath, createnewfile, false);
	}
	
	/**
	 * An existing regular file is returned untouched, and an existing directory at the path is
	 * deleted recursively. Null comes back only for null input or when createNewFile throws. For
	 * example, if a/b.txt is a directory, prepareFile(a/b.txt, false, false) removes it, ensures a
	 * exists and returns the path without creating the file.
	 */
	public static File prepareFile(File filepath, boolean createnewfile, boolean deleteRename) {
		if (filepath == null) return null;
		if (filepath.exists()) {
			if (filepath.isDirectory() == false) {
				return filepath;
			} else {
				if(BuildCfg.debug)MLog.e("prepareFile: has Dir: " + filepath.getAbsolutePath());
				deleteFolder(filepath, deleteRename);
			}
		}
		createDirs(filepath.getParentFile(), deleteRename); // 先创建父文件夹
		// 再创建当前文件
		if (createnewfile) {
			try {
				filepath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				filepath = null;
			}
		}
		return filepath;
	}

	public static void createDirs(File filepath) {
		createDirs(filepath, false);
	}
	
	public static void createDirs(File filepath, boolean deleteRename) {
		if (filepath == null) return;
		// A plain file occupying the directory path is deleted first, otherwise mkdirs could not
		// create the directory.
		if (filepath.exists() && filepath.isDirectory() == false) {
			if(BuildCfg.debug)MLog.e("createDirs: has file: " + filepath.getAbsolutePath());
			deleteFile(filepath, deleteRename);
		}
		filepath.mkdirs();
	}
	
	public static void createDirs(String filepath) {
		if (TextUtils.isEmpty(filepath)) return;
		createDirs(new File(filepath));
	}

	public static boolean delete(String pathOrfile) {
		if (TextUtils.isEmpty(pathOrfile)) return true;
		return delete(new File(pathOrfile));
	}

	public static boolean delete(File pathOrfile) {
		return delete(pathOrfile, false);
	}

	public static boolean delete(File pathOrfile, boolean deleteRename) {
		// False for null or a missing path; otherwise the result is whether the top entry itself
		// was deleted.
		if (null == pathOrfile || pathOrfile.exists() == false)  return false;
		if (pathOrfile.isDirectory()) {
			return deleteFolder(pathOrfile, deleteRename);
		} else {
			return deleteFile(pathOrfile, deleteRename);
		}
	}
	
	private static boolean deleteFolder(File folder, boolean deleteRename) {
		try {
			deleteFileInFolder(folder, deleteRename);
			return deleteFile(folder, deleteRename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean deleteFileInFolder(File folder, boolean deleteRename) {
		if (!folder.exists() || !folder.isDirectory()) return false;
		// The flag reflects only the last child processed, and deleteFolder does not use it.
		boolean flag = false;
		File[] files = folder.listFiles();
		// listFiles can return null, and the exception this raises is caught in deleteFolder,
		// which then returns false.
		for (File file : files) {
			if (file.isFile()) {
				flag = deleteFile(file, deleteRename);
			} else if (file.isDirectory()) {
				flag = deleteFolder(file, deleteRename);
			}
		}
		return flag;
	}

	private static boolean deleteFile(File file, boolean deleteRename) {
		if(file == null || !file.exists()) return false;
		if(deleteRename) {
			try {
				// For example, /x/log.txt is renamed to /x/log.txt-<millis> and deleted under that
				// name. If the rename or that delete fails, the original path is deleted directly.
				File temp = new File(file.getAbsolutePath() + "-" + System.currentTimeMillis());
				if(file.renameTo(temp)){
					if(temp.delete())
						return true;
				}
			} catch (Throwable e) {}
		}
		return file.delete();
	}
	
	public static boolean isFileExists(String pathOrfile) {
		if (TextUtils.isEmpty(pathOrfile)) return false;
		return isFileExists(new File(pathOrfile));
	}
	public static boolean isFileExists(File f) {
		boolean exists  = false;
		try {
			if(f != null){
				exists = f.exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}


	private static boolean copyFolder(File src, File target) {
		try {
			target.mkdirs();
			File temp = null;
			File[] file = src.listFiles();
			if (file != null) {
				for (int i = 0; i < file.length; i++) {
					temp = new File(target, file[i].getName());
					// The recursive copy's boolean result is ignored, so this method returns true
					// unless an exception escapes.
					copy(file[i], temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static void writeFile(File file, String content) {
		writeFile(file, content, true);
	}

	public static void writeFile(File file, String content, boolean append) {
		// Null file or empty content writes nothing; the two-argument overload appends by default.
		if (null == file || TextUtils.isEmpty(content)) return;
		FileOutputStream out = null;
		try {
			if (IOUtil.createFile(file)) {
				out = new FileOutputStream(file, append);
				// getBytes() encodes with the platform default charset.
				out.write(content.getBytes());
				out.flush();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(out);
		}
	}
	/**
	 * 取得文件的MD5总和码
	 */
	public static String getMD5OfFile(File file) {
		if (file == null) {
			return "";
		}
		byte[] bytes = getBytesFromFile(file);
		// The whole file is loaded into memory before hashing; a null or unreadable file gives "".
		return bytes != null ? Utils.getMD5OfBytes(bytes) : "";
	}
	/**
	 * Reads the whole file into a byte array.
	 *
	 * @param file
	 * @return the file's bytes, or null if it can't be read completely
	 */
	public static byte[] getBytesFromFile(File file) {
		if (!isFileExists(file))return null;
		long length = file.length();
		// Longer files cannot fit a Java byte array index, so they are rejected.
		if (length > Integer.MAX_VALUE) {
			return null;
		}
		
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			byte[] bytes = new byte[(int) length];
			
			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			
			// read may return fewer bytes than asked, so the loop keeps filling from offset until
			// the buffer is full or end of stream.
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			
			// Ensure all the bytes have been read in
			if (offset < bytes.length) { return null; }
			
			return bytes;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(is);
		}
		
		return null;
	}

	public static long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory().toString();
		long availableSpare = 0;
		try {
			StatFs stat = new StatFs(storageDirectory);
			// The cast to long before multiplying keeps large volumes from overflowing int; for
			// example, 1,000,000 blocks × 4096 bytes gives 4,096,000,000.
			availableSpare = stat.getAvailableBlocks() * (long) stat.getBlockSize();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		return availableSpare;
	}

	public static boolean isEmpty(File file) {
		// True only for null or a File whose path and name are both empty, such as new File("").
		if(file == null)return true;
		String p = file.getPath() , n = file.getName();
		return TextUtils.isEmpty(p) && TextUtils.isEmpty(n);
	}

	public static String loadStringFromFile(File file) {
		FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
        	in = new FileInputStream(file);
        	bos = new ByteArrayOutputStream();
        	byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // ByteArrayOutputStream.toString() decodes with the platform default charset. Any
            // failure, including a null file, gives "".
            return bos.toString();
		} catch (Throwable e) {
			
		} finally {
			close(in);
			close(bos);
		}
		return "";
	}

	public static boolean saveStringToFile(String data, File file, boolean append) {
		FileOutputStream out = null;
		try {
			 // Unlike writeFile, no parent directories are created, so a missing parent makes this
			 // return false.
			 out = new FileOutputStream(file, append);
			 out.write(data.getBytes());
			 out.flush();
			 return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
		return false;
	}

	public static File appendFile(final String file1, final String file2) {
		if(file1 == null ||file2 == null)return null;
		FileOutputStream out = null;
		FileInputStream in = null;
		try {
			byte[] tmpBuff = new byte[1024];
			int tmpN;
			
			File f1 = new File(file1);
			File f2 = new File(file2);
			
			// file2 is created along with its parents when missing; a missing file1 or a failed
			// create gives null.
			if (!f1.exists() || (!f2.exists() && !createFile(f2))) {
				return null;
			}
			
			in = new FileInputStream(f1);
			// The stream is opened in append mode, so file1's bytes are added after file2's
			// existing content.
			out = new FileOutputStream(f2, true);
			
			tmpN = in.read(tmpBuff);
			while (tmpN != -1) {
				out.write(tmpBuff, 0, tmpN);
				tmpN = in.read(tmpBuff);
			}
			return f2;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
		return null;
	}
}
