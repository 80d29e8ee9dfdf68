package com.zentafen.common.fsm;

/**
 * A named finite state machine of statuses, activities and transitions.
 */
public interface FSM {
	String getName();
}
