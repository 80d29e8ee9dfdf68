package com.zentafen.common.fsm;

import com.zentafen.common.fsm.base.BaseTransition;

/**
 * A move from an initial status to a final status on an activity. The names come from the
 * configuration; the objects are resolved from them by the state machine.
 */
public interface Transition {
	/**
	 * BaseFSM lookups return this for names they cannot find.
	 */
	static final Transition NONE = new BaseTransition("NONE", "NONE", "NONE", "NONE", Status.NONE,
			Status.NONE, "NONE", Activity.NONE);

	String getName();

	String getActivity();

	String getInitStatus();

	String getFinalStatus();

	Status getInitS();

	void setInitS(Status status);

	Status getFinalS();

	void setFinalS(Status status);

	Activity getAct();

	void setAct(Activity act);
}
