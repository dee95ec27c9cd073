// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyUtil {

	public static Properties loadFromFile(String filepath) throws IOException {
		Properties prop = new Properties();
		FileInputStream fis = new FileInputStream(filepath);
		try {
			prop.load(fis);
		} finally {
			fis.close();
		}
		return prop;
	}

	public static void saveToFile(Properties prop, String filepath) throws IOException {
		FileOutputStream fos = new FileOutputStream(filepath);
		try {
			prop.store(fos, null);
		} finally {
			fos.close();
		}
	}

	public static Properties loadXmlFromFile(String filepath) throws IOException {
		Properties prop = new Properties();
		FileInputStream fis = new FileInputStream(filepath);
		try {
			prop.loadFromXML(fis);
		} finally {
			fis.close();
		}
		return prop;
	}
}
