/*
 * Serializable transition record that holds its activity and its start and end statuses twice: as
 * names, and as objects that BaseFSM.makeRef fills in from those names. getInitStatus,
 * getFinalStatus and getActivity return the name strings. getInitS, getFinalS and getAct return
 * the resolved objects.
 */
package com.zentafen.common.fsm.base;

import com.zentafen.common.fsm.Activity;
import com.zentafen.common.fsm.Status;
import com.zentafen.common.fsm.Transition;

import java.io.Serializable;

public class BaseTransition implements Transition, Serializable {
	private static final long serialVersionUID = 1L;

	protected String name;

	protected String desc;

	protected String initStatusName;

	protected String finalStatusName;

	protected Status initStatus;

	protected Status finalStatus;

	protected String activityName;

	protected Activity activity;

	protected String resource;

	protected String resourceDesc;

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getResourceDesc() {
		return resourceDesc;
	}

	public void setResourceDesc(String resourceDesc) {
		this.resourceDesc = resourceDesc;
	}

	/**
	 * Names start empty and the linked objects start null, so getAct, getInitS and getFinalS
	 * return null until something resolves them.
	 */
	public BaseTransition() {
		name = "";
		desc = "";
		initStatusName = "";
		finalStatusName = "";
		activityName = "";
		initStatus = null;
		finalStatus = null;
		activity = null;
	}

	public BaseTransition(String name, String desc, String initStatusName,
			String finalStatusName, Status initStatus, Status finalStatus,
			String activityName, Activity activity) {
		this.name = name;
		this.desc = desc;
		this.initStatusName = initStatusName;
		this.finalStatusName = finalStatusName;
		this.initStatus = initStatus;
		this.finalStatus = finalStatus;
		this.activityName = activityName;
		this.activity = activity;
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

	public Status getInitS() {
		return initStatus;
	}

	public String getInitStatus() {
		return initStatusName;
	}

	/**
	 * Changing a name here does not update the linked object, which only follows once makeRef runs
	 * again. The same holds for setFinalStatus and setActivity.
	 */
	public void setInitStatus(String initStatus) {
		this.initStatusName = initStatus;
	}

	public void setInitS(Status status) {
		this.initStatus = status;
	}

	public Status getFinalS() {
		return finalStatus;
	}

	public String getFinalStatus() {
		return finalStatusName;
	}

	public void setFinalStatus(String FinalStatus) {
		this.finalStatusName = FinalStatus;
	}

	public void setFinalS(Status finalStatus2) {
		this.finalStatus = finalStatus2;
	}

	public Activity getAct() {
		return activity;
	}

	public String getActivity() {
		return activityName;
	}

	public void setActivity(String activity) {
		this.activityName = activity;
	}

	public void setAct(Activity act) {
		this.activity = act;
	}

}
