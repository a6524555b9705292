package cq.applicationclusters.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * <p>
 * Description: 系统配置
 * </p>
 * 
 * // 系统属性配置
 */
public class SysInfo {

	// 数据库服务器的ip
	public static String SESSION_SERVER_IP = "127.0.0.1";

	// 数据库服务器的端口
	public static int SESSION_SERVER_PORT = 729;

	// 代理服务器的端口
	public static int PROXY_SERVER_PORT = 702;
	
	// 连接服务器的超时时间
	public static int TIMEOUT = 5000;

	// 服务器字符
	public static String SERVERS = "127.0.0.1:8080";

	// 帧的最大长度
	public static int FRAME_SIZE = 1000000;

	// 配置文件路径
	private static final String PATH = SysInfo.class.getClassLoader()
			.getResource("").getFile() + "clusters.cfg.xml";

	static {
		// Values from the file override the defaults above. A missing SERVERS keeps its default. On
		// any failure (missing file, missing number or bad number), the fields parsed so far keep
		// their new values and the current set is written back to the file.
		try {
			// 加载配置文件
			Properties prop = new Properties();
			System.out.println("读取配置文件,路径:" + PATH);
			File configFile = new File(PATH);
			prop.loadFromXML(new FileInputStream(configFile));

			PROXY_SERVER_PORT = Integer.parseInt(prop
					.getProperty("PROXY_SERVER_PORT"));
			SERVERS = prop.getProperty("SERVERS", SERVERS);
			FRAME_SIZE = Integer.parseInt(prop.getProperty("FRAME_SIZE"));
			TIMEOUT = Integer.parseInt(prop.getProperty("TIMEOUT"));

		} catch (Exception e) {
			System.out.println("配置文件不存在,自动创建配置文件路径是:" + PATH);
			saveConfig();
		}
	}

	/**
	 * 保存配置文件
	 */
	public static boolean saveConfig() {
		// Only PROXY_SERVER_PORT, SERVERS, FRAME_SIZE and TIMEOUT are stored. Returns true only if
		// the file was written.
		try {
			File configFile = FileManager.createFile(PATH);

			Properties prop = new Properties();
			// 将属性和属性描述放入到prop对象中
			prop.setProperty("PROXY_SERVER_PORT",
					String.valueOf(PROXY_SERVER_PORT));
			prop.setProperty("SERVERS", SERVERS);
			prop.setProperty("FRAME_SIZE", String.valueOf(FRAME_SIZE));
			prop.setProperty("TIMEOUT", String.valueOf(TIMEOUT));

			// 将prop对象中的属性与属性描述以xml格式存放到指定文件中
			FileOutputStream out = new FileOutputStream(configFile);
			prop.storeToXML(out, "应用集群配置文件", "utf-8");
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			System.out.println("找不到文件" + PATH);
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("该文件不是标准的xml文件");
			e.printStackTrace();
		}
		return false;
	}
}
