/*
 * Contract for a named state in the state machine, with three shared constants. NONE is what
 * BaseFSM returns when a lookup name is unknown.
 */
package com.zentafen.common.fsm;

import com.zentafen.common.fsm.base.BaseStatus;

public interface Status {
	static final Status NONE = new BaseStatus("NONE", "NONE", "NONE");
	static final Status ALL = new BaseStatus("*", "ALL", "ALL");
	static final Status INIT = new BaseStatus("INIT", "INIT", "INIT");

	String getName();

	void setName(String name);

	String getId();

	void setId(String id);

	String getDesc();

	void setDesc(String desc);

	String toString();
}
