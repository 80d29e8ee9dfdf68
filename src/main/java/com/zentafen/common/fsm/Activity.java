package com.zentafen.common.fsm;

import com.zentafen.common.fsm.base.BaseActivity;

/**
 * An activity of a state machine; a transition fires on it.
 */
public interface Activity {
	/**
	 * BaseFSM lookups return this for names they cannot find.
	 */
	static final Activity NONE = new BaseActivity("NONE", "NONE", "NONE", "NONE");

	String getName();
}
