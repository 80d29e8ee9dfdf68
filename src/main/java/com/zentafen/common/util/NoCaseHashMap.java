/*
 * A HashMap whose String keys match regardless of case. mapKeyCache maps each upper-cased key to
 * the first spelling put, and the entry is stored under that spelling, so later puts in another
 * case overwrite the same entry. Only get and put fold case and lock the instance; other inherited
 * methods use the stored spelling.
 */
package com.zentafen.common.util;

import java.util.HashMap;
import java.util.Map;

public class NoCaseHashMap<K,V> extends HashMap<K,V> {
	private static final long serialVersionUID = 8129769594998074532L;
	//实际值
	private HashMap<String,String> mapKeyCache = new HashMap<String,String>();

    public NoCaseHashMap() {
        super();
    }

    public NoCaseHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Copies through put, so entries with a null key or value are left out.
     */
    public NoCaseHashMap(Map<K, V> t) {
        super();
        for (Map.Entry<K, V> e : t.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public NoCaseHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }


    /**
     * Non-String keys use the plain lookup. A String key is upper-cased to find the stored
     * spelling, and an unknown spelling returns null without touching the underlying map.
     */
    public synchronized V get(Object key)   {
        if (!(key instanceof String)){
            return super.get(key);
        }
        String sKey = (String)key;
        String cacheKey = mapKeyCache.get(sKey.toUpperCase());
        if (cacheKey == null) {
            return null;
        }
        return super.get(cacheKey);
    }


    /**
     * A null key or value is not stored, and the given value is returned in place of a previous
     * one. Example: put("Name",1) then put("NAME",2) leaves one entry under "Name" holding 2.
     */
    public synchronized V put(K key, V value)   {
        if ( key == null ||
             value ==null){
            return value;
        }

        if (!(key instanceof String)){
            return super.put(key,value);
        }
        String sKey = (String)key;
        String cacheKey = mapKeyCache.get(sKey.toUpperCase());


        if (cacheKey == null){
            cacheKey = sKey;
            mapKeyCache.put(sKey.toUpperCase(),sKey);
        }
        return super.put((K)cacheKey,value);
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("[\r\n");
        sb.append(" Count: " + this.size() + "\r\n");
        // Walks the case cache, so only String keys are listed while Count includes every entry.
        // Keys whose lookup gives null are skipped.
        String[] keys = mapKeyCache.keySet().toArray(new String[0]);
        for (int n=0; n < keys.length ; n++){
            String actualKey = mapKeyCache.get(keys[n]);
            Object value = this.get(keys[n]);
            if (value == null) {
                continue;
            }
            sb.append(" " + actualKey + ": " + value.toString() + "\r\n");
        }
        sb.append("]\r\n");

        return sb.toString();
    }

}
