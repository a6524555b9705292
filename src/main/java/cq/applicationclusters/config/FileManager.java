package cq.applicationclusters.config;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * Description: 文件管理
 * </p>
 */
public class FileManager {

	/**
	 * 获得文件,不存在时创建(包括所在的文件夹)
	 * 
	 * @param path 文件路径
	 * @return 文件
	 * @throws IOException
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}
}
