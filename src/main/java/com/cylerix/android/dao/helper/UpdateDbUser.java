package com.cylerix.android.dao.helper;

/**
 * UpdateDbUser
 *
 */
public class UpdateDbUser {

    /**
     * Empty, so any upgrade to a higher version reads past the end, and onUpgradeUser logs and
     * rethrows the exception.
     */
    public static final String[][] SQL =
            {
            };
}
