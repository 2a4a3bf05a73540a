package com.github.melvono.permission;

/**
 * Permissions statuses.
 */
enum Permissions {

    /**
     * Permission granted.
     */
    GRANTED,
    
    /**
     * Permission denied.
     */
    DENIED,

    /**
     * Status that is neither granted nor denied.
     */
    NOT_FOUND
}
