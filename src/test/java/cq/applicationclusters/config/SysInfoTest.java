/*
 * Checks that SysInfo creates clusters.cfg.xml with its defaults when the file is missing, and
 * that saveConfig then stores the current static values as XML properties.
 */
package cq.applicationclusters.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class SysInfoTest {

	@Test
	public void writesMissingFileAnewAndSavesCurrentValues() throws Exception {
		File file = new File(SysInfoTest.class.getClassLoader().getResource("").getFile(), "clusters.cfg.xml");
		// Removing the file first forces SysInfo down its missing-file path.
		file.delete();
		// 第一次使用SysInfo: 文件不存在时用默认值写出
		assertEquals(702, SysInfo.PROXY_SERVER_PORT);
		assertEquals("127.0.0.1:8080", load(file).getProperty("SERVERS"));

		SysInfo.PROXY_SERVER_PORT = 7020;
		SysInfo.SERVERS = "127.0.0.1:8081,127.0.0.1:8082";
		SysInfo.FRAME_SIZE = 4096;
		SysInfo.TIMEOUT = 300;
		// saveConfig reports success with true; each value is then read back from the file as a
		// string.
		assertTrue(SysInfo.saveConfig());
		Properties prop = load(file);
		assertEquals("7020", prop.getProperty("PROXY_SERVER_PORT"));
		assertEquals("127.0.0.1:8081,127.0.0.1:8082", prop.getProperty("SERVERS"));
		assertEquals("4096", prop.getProperty("FRAME_SIZE"));
		assertEquals("300", prop.getProperty("TIMEOUT"));
	}

	private static Properties load(File file) throws Exception {
		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(file);
		prop.loadFromXML(in);
		in.close();
		return prop;
	}
}
