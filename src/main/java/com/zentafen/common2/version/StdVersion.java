/*
 * Parses a dotted version string into up to four integer fields, then compares, hashes and
 * reformats versions by those fields alone. The constructor runs parse once, and the other methods
 * only read the parsed fields.
 */
package com.zentafen.common2.version;

public class StdVersion {
	String version;
	int fieldNum = 0;
	int v1 = 1;
	int v2 = 0;
	int v3 = 0;
	int v4 = 0;

	StdVersion(String version) {
		this.version = version;
		this.parse();
	}

	void parse() {
		// Fields beyond the fourth are ignored by compare, but they still count in fieldNum.
		String[] items = version.split("\\.");
		fieldNum = items.length;
		// The first field must be numeric. A non-numeric or empty string throws
		// NumberFormatException.
		this.v1 = Integer.parseInt(items[0]);
		// Missing fields default to 0, so "1.2" and "1.2.0" compare equal and hash alike.
		this.v2 = items.length > 1 ? Integer.parseInt(items[1]) : 0;
		this.v3 = items.length > 2 ? Integer.parseInt(items[2]) : 0;
		this.v4 = items.length > 3 ? Integer.parseInt(items[3]) : 0;
	}

	public static StdVersion valueOfEx(String version) {
		return new StdVersion(version);
	}

	public String toString() {
		return this.version;
	}

	public String toFormatString() {
		String v = null;
		switch (fieldNum) {
		case 1:
		case 2:
			// A single field is printed with ".0": "7" becomes "7.0".
			v = this.v1 + "." + this.v2;
			break;
		case 3:
			v = this.v1 + "." + this.v2 + "." + this.v3;
			break;
		default:
			v = this.v1 + "." + this.v2 + "." + this.v3 + "." + this.v4;
			break;
		}
		return v;
	}
	
	/**
	 * Hashes the same four fields that compare uses, which keeps it consistent with equals.
	 */
	public int hashCode() {
		return ((this.v1 * 31 + this.v2) * 31 + this.v3) * 31 + this.v4;
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof StdVersion)) {
			return false;
		}else {
			StdVersion otherVer = (StdVersion)obj;
			return this.compare(otherVer) == 0;
		}
	}

	/**
	 * The first differing field decides the result. For example, 1.10 against 1.9 returns 1
	 * because 10 > 9.
	 */
	public int compare(StdVersion otherVer) {
		if (this.v1 != otherVer.v1)
			return this.v1 < otherVer.v1 ? -1 : 1;

		if (this.v2 != otherVer.v2)
			return this.v2 < otherVer.v2 ? -1 : 1;

		if (this.v3 != otherVer.v3)
			return this.v3 < otherVer.v3 ? -1 : 1;

		if (this.v4 != otherVer.v4)
			return this.v4 < otherVer.v4 ? -1 : 1;

		return 0;
	}
}
