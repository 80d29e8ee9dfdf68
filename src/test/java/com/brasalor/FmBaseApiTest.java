/*
 * Checks the bytes FMPackage lays out for an open-device request and the error code FMUnPackage
 * reads from a reply. It also checks that two fresh FmBaseApi instances, each pointed at a
 * loopback address where nothing listens, both fail to open with the same connect error.
 */
package com.brasalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FmBaseApiTest {

	@Test
	public void openDevicePacketIsCommandLengthAndPassword() {
		byte[] req = new FMPackage().PackageOpenDevice("12345678".getBytes());
		// First four bytes the command, next four the password length 8, then the password bytes
		// themselves.
		assertArrayEquals(new byte[] { 1, 0, 0, 1, 0, 0, 0, 8, '1', '2', '3', '4', '5', '6', '7', '8' }, req);
		byte[] error = { 8, 0, 0, 0, 0, 0, 0, 0x2A };
		assertEquals(42, new FMUnPackage().UnPackageType0(error));
	}

	/** Nothing listens on the device port of the loopback address: open fails, and fails again. */
	@Test(timeout = 20000)
	public void openDeviceWithoutDeviceFailsEachTime() {
		for (int i = 0; i < 2; i++) {
			FmBaseApi api = new FmBaseApi();
			api.SetServerIPList(new String[] { "127.0.0.1" }, 1);
			try {
				api.FM_CPC_OpenDevice("12345678".getBytes());
				fail("opened a device that is not there");
			} catch (FMException e) {
				assertEquals("Create Socket Connect Error", e.getMessage());
			}
		}
	}
}
