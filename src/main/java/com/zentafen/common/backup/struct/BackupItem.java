package com.zentafen.common.backup.struct;

/**
 * One file of a backup: its source path (with {VAR} placeholders), its archive entry name and a
 * remark.
 */
public class BackupItem {
	private String src;
	private String dst;
	private String remark;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
