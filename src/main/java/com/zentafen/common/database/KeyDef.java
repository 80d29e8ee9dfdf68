package com.zentafen.common.database;

import java.util.Vector;

/**
 * The key columns of a table data set, numbered from 1 in the order added. Record uses them to
 * find its row again for update, delete and refresh.
 */
public class KeyDef {

    private Vector<String> attribs = new Vector<String>();

    public KeyDef() {
    }

    /**
     * Adds one key column name and returns this KeyDef, so calls can be chained.
     */
    public KeyDef addAttrib(String name) {
        attribs.addElement(name);
        return this;
    }

    /**
     * The key column at pos (1-based), or null when there is none there, 0 included.
     */
    public String getAttrib(int pos) {
        if (pos < 1 || pos > attribs.size()) {
            return null;
        }
        return attribs.elementAt(pos - 1);
    }

    /**
     * The number of key columns.
     */
    public int size() {
        return attribs.size();
    }
}
