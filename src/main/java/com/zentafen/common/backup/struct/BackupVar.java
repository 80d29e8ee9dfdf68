package com.zentafen.common.backup.struct;

/**
 * A backup variable: {name} in patterns and paths stands for value.
 */
public class BackupVar {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
