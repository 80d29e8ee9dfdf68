package com.zentafen.common.backup.struct;

/**
 * A backup file pattern, "dir/filter" with {VAR} placeholders, and whether sub-directories are
 * searched too.
 */
public class BackupPattern {
	private String pattern;
	private String remark;
	private boolean recursion;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isRecursion() {
		return recursion;
	}

	public void setRecursion(boolean recursion) {
		this.recursion = recursion;
	}
}
