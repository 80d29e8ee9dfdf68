package com.zentafen.common.fsm.base;

import com.zentafen.common.fsm.Status;

import java.io.Serializable;

/**
 * A status of a state machine: an id, a name (the key within the machine) and a description.
 */
public class BaseStatus implements Status, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String desc;

	public BaseStatus() {
		id = "";
		name = "";
		desc = "";
	}

	public BaseStatus(String id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String toString() {
		return name;
	}
}
