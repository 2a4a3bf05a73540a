/*
 * Holds the file database's upgrade statements: two steps, both empty, so upgrades from version 1
 * up to 3 run nothing.
 */
package com.cylerix.android.dao.helper;

/**
 * UpdateDbFile
 *
 */
public class UpdateDbFile {
    public static final String[][] SQL =
            {
                    {
                    },
                    {
                    }
            };
}
