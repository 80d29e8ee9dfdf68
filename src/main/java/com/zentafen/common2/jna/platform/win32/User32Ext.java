/*
 * Extends JNA's User32 mapping with three native window calls: finding a window by class or title,
 * and reading or setting its title text.
 */
package com.zentafen.common2.jna.platform.win32;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

public interface User32Ext extends User32 {
		WinDef.HWND FindWindow(String lpClassName, String lpWindowName);

		int GetWindowText(WinDef.HWND hWnd, char[] lpString, int nMaxCount);

		boolean SetWindowText(WinDef.HWND hWnd, String lpString);
}
