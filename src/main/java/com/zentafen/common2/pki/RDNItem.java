/*
 * Holds one attribute name from a parsed DN, its values in order of appearance, and a weight that
 * SortedSubject sorts by. A repeated attribute adds a new value, while appendValue extends the
 * latest one.
 */
package com.zentafen.common2.pki;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于内部存放DN中的某一部分内容
 */
class RDNItem {
    private String rdnName;
    private List<String> rdnValues = new ArrayList<String>();
    private int weight;

    RDNItem(String rdnName, int weight) {
        this.rdnName = rdnName;
        this.weight = weight;
    }

    public void addNewValue(String value) {
        rdnValues.add(value);
    }

    public void appendValue(char newValue){
        appendValue(String.valueOf(newValue));
    }
    
    public void appendValue(String newValue){
        // Does nothing while there are no values; otherwise appending "," and then "B" to a last
        // value "A" leaves "A,B".
        int size = rdnValues.size();
        if(size > 0){
            String oldValue = rdnValues.remove(size - 1);
            addNewValue(oldValue + newValue);
        }
    }

    public String name() {
        return rdnName;
    }

    public int weight() {
        return weight;
    }

    public String value(int index) {
        return rdnValues.get(index);
    }

    public String[] values() {
        return rdnValues.toArray(new String[0]);
    }

}
