/*
 * Checks that SysInfo fills keys missing from clusters.cfg.xml with its defaults and writes those
 * defaults back into the file. The file sits at the root of the test class path.
 */
package cq.applicationclusters.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;

public class SysInfoMissingKeyTest {

	@Test
	public void missingKeysKeepDefaultsAndAreWrittenBack() throws Exception {
		File file = new File(SysInfoMissingKeyTest.class.getClassLoader().getResource("").getFile(), "clusters.cfg.xml");
		Properties prop = new Properties();
		prop.setProperty("PROXY_SERVER_PORT", "7020");
		prop.setProperty("FRAME_SIZE", "4096");
		// The file must exist before SysInfo is first touched below; it holds only two of the four
		// keys.
		FileOutputStream out = new FileOutputStream(file);
		prop.storeToXML(out, null);
		out.close();
		try {
			// 缺少SERVERS和TIMEOUT: 使用默认值, 并写回配置文件
			assertEquals("127.0.0.1:8080", SysInfo.SERVERS);
			assertEquals(7020, SysInfo.PROXY_SERVER_PORT);
			FileInputStream in = new FileInputStream(file);
			prop.loadFromXML(in);
			in.close();
			assertEquals("127.0.0.1:8080", prop.getProperty("SERVERS"));
			assertEquals("5000", prop.getProperty("TIMEOUT"));
		} finally {
			// Deleted in finally, so other tests never read this partial file.
			file.delete();
		}
	}
}
