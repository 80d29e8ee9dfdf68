package com.zentafen.common.upgrade.struct;

/**
 * An upgrade variable: {name} in target paths stands for value.
 */
public class UpgradeVar {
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
