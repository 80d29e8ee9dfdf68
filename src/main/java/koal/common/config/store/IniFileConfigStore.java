package koal.common.config.store;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file (UTF-8) as a configuration store: {@code item=value} lines, {@code [section]}
 * headers and {@code ;} or {@code #} comment lines. Items are looked up by name alone, whatever
 * section holds them; the first occurrence wins.
 */
public class IniFileConfigStore implements IConfigStore {

	private final Map<String, String> items = new HashMap<String, String>();

	/**
	 * @param filePath
	 *            配置文件路径
	 * @throws IOException
	 *             文件不存在或不能读取
	 */
	public IniFileConfigStore(String filePath) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith(";") || line.startsWith("#") || line.startsWith("[") || eq < 0) {
					continue;
				}
				String item = line.substring(0, eq).trim();
				if (!items.containsKey(item)) {
					items.put(item, line.substring(eq + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public String getValue(String item) {
		return items.get(item);
	}
}
