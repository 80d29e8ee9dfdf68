package com.zentafen.common.upgrade.struct;

/**
 * An upgrade file pattern with its remark, recursion flag and operation.
 */
public class UpgradePattern {
	private String pattern;
	private String remark;
	private boolean recursion;
	private String op;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRecursion(boolean recursion) {
		this.recursion = recursion;
	}

	public void setOp(String op) {
		this.op = op;
	}
}
