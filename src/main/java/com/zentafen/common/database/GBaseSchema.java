package com.zentafen.common.database;

/**
 * Schema of a GBase table, whose columns are GBaseColumns (upper-case names without backticks).
 */
public class GBaseSchema extends Schema {

    public GBaseSchema() {
    }

    protected Column newColumn() {
        return new GBaseColumn();
    }
}
