/*
 * Serializable holder for an activity's name, description, command, action and onclick text.
 * BaseFSM uses its equals to match a transition's activity against a looked-up one.
 */
package com.zentafen.common.fsm.base;

import com.zentafen.common.fsm.Activity;

import java.io.Serializable;

public class BaseActivity implements Activity, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String desc;

	private String command;

	private String action;

	private String onclick;

	/**
	 * All fields start as empty strings here, whereas the four-argument constructor leaves onclick
	 * null.
	 */
	public BaseActivity() {
		command = "";
		name = "";
		desc = "";
		action = "";
		onclick = "";
	}

	public BaseActivity(String name, String desc, String cmd, String ac) {
		this.name = name;
		this.desc = desc;
		command = cmd;
		action = ac;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Two activities are equal when name, desc, command and action each match, with null equal
	 * only to null. onclick is ignored, so two instances differing only in onclick are equal. Any
	 * object that is not a BaseActivity compares unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BaseActivity) {
			BaseActivity compareTo = (BaseActivity) obj;
			if (compareTo.getName() == null) {
				if (this.getName() != null) {
					return false;
				}
			} else {
				if (!compareTo.getName().equals(this.getName()))
					return false;
			}

			if (compareTo.getDesc() == null) {
				if (this.getDesc() != null) {
					return false;
				}
			} else {
				if (!compareTo.getDesc().equals(this.getDesc()))
					return false;
			}

			if (compareTo.getCommand() == null) {
				if (this.getCommand() != null) {
					return false;
				}
			} else {
				if (!compareTo.getCommand().equals(this.getCommand())) {
					return false;
				}
			}

			if (compareTo.getAction() == null) {
				if (this.getAction() != null)
					return false;
			} else {
				if (!compareTo.getAction().equals(this.getAction())) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

}
