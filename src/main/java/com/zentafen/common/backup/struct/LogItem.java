/*
 * Holds one backup log record as plain fields, each with its own getter and setter; toString joins
 * all five values with ", " in field order, and string concatenation prints null for an unset
 * object field.
 */
package com.zentafen.common.backup.struct;

import java.sql.Timestamp;

/**
 * One backup log record: id, time, archive location, description and operator.
 */
public class LogItem {
	private int id;
	private Timestamp time;
	private String location;
	private String desc;
	private String operator;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * For example, id 3 with nothing else set gives "3, null, null, null, null".
	 */
	public String toString() {
		return id + ", " + time + ", " + location + ", " + desc + ", " + operator;
	}
}
