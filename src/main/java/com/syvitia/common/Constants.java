/*
 * Shared URL scheme prefixes for building HTTPS and HTTP addresses.
 */
package com.syvitia.common;

public class Constants {

    public static final String HTTPS_PREFIX = "https://";
    public static final String HTTP_PREFIX = "http://";

}
