// Part of the stand-in servers in stubs/ (OCSP, TSA, SCSQ), used by the tests; not part of the product.
package stubs;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The certificate list the OCSP and SCSQ stand-ins answer from. One serial a line, in hex:
 * {@code <serial> good} or {@code <serial> revoked [CRLReason 0..10, default 0]}; '#' starts a
 * comment. A serial not listed is not known.
 */
public class SerialList {

	/** What {@link #lookup} gives for a good serial. */
	public static final int GOOD = -1;

	private final Map<BigInteger, Integer> entries = new HashMap<>();

	public static SerialList read(String file) throws IOException {
		return of(Files.readAllLines(Paths.get(file)));
	}

	public static SerialList of(String... lines) {
		return of(Arrays.asList(lines));
	}

	private static SerialList of(List<String> lines) {
		SerialList list = new SerialList();
		for (String line : lines) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			if (f[0].isEmpty()) {
				continue;
			}
			int value;
			if (f[1].equals("good")) {
				value = GOOD;
			} else if (f[1].equals("revoked")) {
				value = f.length > 2 ? Integer.parseInt(f[2]) : 0;
			} else {
				throw new IllegalArgumentException("neither good nor revoked: " + line);
			}
			list.entries.put(new BigInteger(f[0], 16), value);
		}
		return list;
	}

	/**
	 * @return null when not listed, {@link #GOOD}, or the CRLReason of a revoked serial
	 */
	public Integer lookup(BigInteger serial) {
		return entries.get(serial);
	}
}
