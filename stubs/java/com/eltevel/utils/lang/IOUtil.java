// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) >= 0) {
			out.write(buf, 0, len);
		}
	}

	public static byte[] getFileData(String filepath) throws IOException {
		FileInputStream fis = new FileInputStream(filepath);
		try {
			return fis.readAllBytes();
		} finally {
			fis.close();
		}
	}

	public static void saveToFile(byte[] data, String filepath) throws IOException {
		FileOutputStream fos = new FileOutputStream(filepath);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
}
