/*
 * Holds one state machine's statuses, activities and transitions in insertion-ordered maps keyed
 * by name. Transitions carry only names until makeRef resolves them to the stored objects, and
 * only after that can getInitStatusByActivity find the statuses an activity may start from.
 * Lookups by name return the NONE constants rather than null.
 */
package com.zentafen.common.fsm.base;

import com.zentafen.common.fsm.Activity;
import com.zentafen.common.fsm.FSM;
import com.zentafen.common.fsm.Status;
import com.zentafen.common.fsm.Transition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseFSM implements FSM, Serializable {
	protected static Log log = LogFactory.getLog(BaseFSM.class);

	private static final long serialVersionUID = 1L;

	protected String name = "";

	protected String desc = "";

	/**
	 * Adding an entry whose name is already present replaces the earlier one but keeps its
	 * original position.
	 */
	protected Map statusMap = new LinkedHashMap();

	protected Map transitionMap = new LinkedHashMap();

	protected Map activityMap = new LinkedHashMap();

	public BaseFSM() {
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

	public void addStatus(Status status) {
		statusMap.put(status.getName(), status);
	}

	public void addActivity(Activity activity) {
		activityMap.put(activity.getName(), activity);
	}

	public void addTransition(Transition transition) {
		transitionMap.put(transition.getName(), transition);
	}

	public Map getStatusMap() {
		return statusMap;
	}

	/**
	 * The given map is stored as is, so later changes made through either reference are seen by
	 * the machine.
	 */
	public void setStatusMap(Map statusmap2) {
		this.statusMap = statusmap2;

	}

	public Map getActivityMap() {
		return activityMap;
	}

	public void setActivityMap(Map activitymap2) {
		this.activityMap = activitymap2;
	}

	public Map getTransitionMap() {
		return transitionMap;
	}

	public void setTransitionMap(Map transitionmap2) {
		this.transitionMap = transitionmap2;
	}

	public Activity getActivity(String name) {

		Activity result = (Activity) activityMap.get(name);
		if (result == null) {
			return Activity.NONE;
		}
		return result;

	}

	public Status getStatus(String name) {

		Status result = (Status) statusMap.get(name);
		if (result == null) {
			return Status.NONE;
		}
		return result;

	}

	public Transition getTransition(String name) {

		Transition result = (Transition) transitionMap.get(name);
		if (result == null) {
			return Transition.NONE;
		}
		return result;

	}

	/**
	 * Must run after all statuses, activities and transitions are added. A name with no match
	 * resolves to the NONE constant. Running it again re-resolves every transition from its
	 * current names.
	 */
	public void makeRef() {
		Iterator it = transitionMap.keySet().iterator();
		Transition tranz = null;
		while (it.hasNext()) {
			tranz = getTransition((String) it.next());
			tranz.setAct(getActivity(tranz.getActivity()));
			tranz.setInitS(getStatus(tranz.getInitStatus()));
			tranz.setFinalS(getStatus(tranz.getFinalStatus()));
		}
	}

	/**
	 * An unknown activity yields a one-element array holding Status.NONE, while a known activity
	 * with no usable transitions yields an empty array. Example: "submit" transitions starting at
	 * DRAFT and REJECTED give [DRAFT, REJECTED], in map order, with repeats kept.
	 */
	public Status[] getInitStatusByActivity(String name) {

		Activity activity = this.getActivity(name);
		if (Activity.NONE.equals(activity)) {
			return new Status[] { Status.NONE };
		}
		List result = new ArrayList();
		Transition[] trans = this.getTransitionByActivity(activity);
		Status initStatus = null;
		for (int i = 0; i < trans.length; i++) {
			initStatus = trans[i].getInitS();
			if (Status.NONE.equals(initStatus)) {
				continue;
			} else {
				result.add(initStatus);
			}
		}

		return (Status[]) result.toArray(new Status[0]);
	}

	/**
	 * Relies on makeRef having set each transition's activity object, and matches it by that
	 * object's equals.
	 */
	private Transition[] getTransitionByActivity(Activity activity) {
		Iterator trans = this.getTransitionMap().values().iterator();
		List result = new ArrayList();
		while (trans.hasNext()) {
			Transition tran = (Transition) trans.next();
			if (tran.getAct().equals(activity)) {
				result.add(tran);
			}
		}
		return (Transition[]) result.toArray(new Transition[0]);
	}

}
