/*
 * Holds the system database's upgrade statements: one empty step, covering version 1 to 2.
 */
package com.cylerix.android.dao.helper;

/**
 * UpdateDbSystem
 *
 */
public class UpdateDbSystem {

    public static final String[][] SQL =
            {
                    {
                    }
            };
}
