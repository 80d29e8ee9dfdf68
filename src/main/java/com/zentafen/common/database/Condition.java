package com.zentafen.common.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a WHERE condition tree. A leaf compares a column with a value ("column operator ?",
 * the value bound as a parameter); a node with sub-conditions joins them with its sub-operator
 * (AND, OR). Either may be negated, and may carry a concrete SQL fragment that is appended as
 * given.
 */
public class Condition {

    private String column;
    private String operator;
    private Object value;
    private boolean reverse = false;
    private String subOperator = "AND";
    private List<Condition> subCondition = new ArrayList<Condition>();
    private String concreteCondition;

    /**
     * A node with no comparison of its own, to hold sub-conditions or a concrete condition.
     */
    public Condition() {
    }

    /**
     * A comparison such as ("name", "=", "abc") or ("amount", ">", 10).
     */
    public Condition(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * True when the condition is negated with NOT.
     */
    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * The operator joining the sub-conditions, AND unless set.
     */
    public String getSubOperator() {
        return subOperator;
    }

    public void setSubOperator(String subOperator) {
        this.subOperator = subOperator;
    }

    public List<Condition> getSubCondition() {
        return subCondition;
    }

    public Condition addSubCondition(Condition cond) {
        subCondition.add(cond);
        return this;
    }

    public boolean hasConcreteCondition() {
        return concreteCondition != null && concreteCondition.trim().length() > 0;
    }

    public String getConcreteCondition() {
        return concreteCondition;
    }

    /**
     * A raw SQL fragment appended to this node's clause as it is; it takes no parameters.
     */
    public void setConcreteCondition(String concreteCondition) {
        this.concreteCondition = concreteCondition;
    }
}
