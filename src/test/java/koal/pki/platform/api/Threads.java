package koal.pki.platform.api;

import static org.junit.Assert.assertTrue;

/**
 * For the client API tests: a query must not leave the threads of its connection behind.
 */
public class Threads {

	/** Waits up to five seconds for Thread.activeCount() to fall back to before, then checks it. */
	public static void assertBackTo(int before) throws InterruptedException {
		for (int i = 0; i < 100 && Thread.activeCount() > before; i++) {
			Thread.sleep(50);
		}
		assertTrue(Thread.activeCount() + " threads, " + before + " before", Thread.activeCount() <= before);
	}
}
