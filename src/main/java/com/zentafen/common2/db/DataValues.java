/*
 * Holds one database row as a map from column name to value.
 */
package com.zentafen.common2.db;

import java.util.HashMap;

/**
 * 保存数据库记录的数据集
 */
public class DataValues extends HashMap<String, Object> {   
    private static final long serialVersionUID = -8536208225014214787L;
}
