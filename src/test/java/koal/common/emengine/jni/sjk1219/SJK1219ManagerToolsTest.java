package koal.common.emengine.jni.sjk1219;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The card manager tool starts, finds no SJK1219 driver on this machine, reports it and ends
 * without showing its menu.
 */
public class SJK1219ManagerToolsTest {

	@Test(timeout = 60000)
	public void startsAndReportsTheMissingDriver() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			SJK1219ManagerTools.main(new String[0]);
		} finally {
			System.setErr(oldErr);
		}
		String log = err.toString("UTF-8");
		assertTrue(log, log.contains("SJK1219 Manager Tools"));
		assertTrue(log, log.contains("SJK1219 Driver mod are not existed!"));
		String missing = SJK1219Error.KL_ERR_DRIVER_NOT_EXISTED.getDescription();
		assertTrue(log, log.contains("RuntimeException: " + missing));
	}
}
