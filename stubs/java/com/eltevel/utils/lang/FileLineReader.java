// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 按行读文件
 */
public class FileLineReader {
	private BufferedReader br;

	public FileLineReader(String filepath) throws IOException {
		br = new BufferedReader(new InputStreamReader(new FileInputStream(filepath), "UTF-8"));
	}

	/**
	 * 下一行, 读完时返回 null
	 */
	public String ReadLine() throws IOException {
		String line = br.readLine();
		if (line == null) {
			br.close();
		}
		return line;
	}
}
