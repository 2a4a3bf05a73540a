/*
 * Unpacks a zip archive into a directory, keeping each entry's relative path, and streams every
 * file entry through one 8 KiB buffer. Both streams are closed in finally blocks, so a thrown
 * IOException leaves the entries already written in place.
 */
package com.syvitia.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/** 解压zip文件到目标目录，目录结构保持不变 */
	public static void decompress(File zip, File destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				String destPath = destDir.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				// Rejects entries that resolve outside destDir; the separator suffix matters,
				// since /data/output/x starts with /data/out but not with /data/out/.
				if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					IOUtil.close(out);
				}
			}
		} finally {
			IOUtil.close(in);
		}
	}
}
