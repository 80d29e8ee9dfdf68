package com.zentafen.common.file;

/**
 * One file name pattern of a KoalFilenameFilter: a whole file name (allFit) or a text that the
 * name must contain, such as an extension.
 */
public class FilterPattern {
	private String filter;
	private boolean allFit;

	public FilterPattern(String filter, boolean allFit) {
		this.filter = filter;
		this.allFit = allFit;
	}

	public String getFilter() {
		return filter;
	}

	public boolean isAllFit() {
		return allFit;
	}
}
