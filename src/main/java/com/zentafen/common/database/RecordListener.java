/*
 * Callback given each fetched Record instead of storing it.
 */
package com.zentafen.common.database;

public interface RecordListener
{
    void handle(Record rec) throws Exception;
}
