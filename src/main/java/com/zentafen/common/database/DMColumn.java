package com.zentafen.common.database;

/**
 * Column metadata of a DM database; the DM driver's metadata reads as the base Column reads it.
 */
public class DMColumn extends Column {

    public DMColumn() {
    }
}
