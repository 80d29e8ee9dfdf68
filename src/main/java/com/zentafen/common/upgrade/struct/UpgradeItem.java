package com.zentafen.common.upgrade.struct;

/**
 * One file of an upgrade package: its path inside the package and the target path (with {VAR}
 * placeholders).
 */
public class UpgradeItem {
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

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
