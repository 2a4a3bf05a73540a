/*
 * Two static build-mode flags that any code can read or change.
 */
package com.syvitia.common;

public class BuildCfg {
    public static boolean debug = true;
    public static boolean release = false;
}
