/*
 * Holds the app's custom permission names as string constants inside a nested permission class, so
 * code can refer to a field instead of repeating the literal.
 */
package com.cylerix.android.keepdrop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String PROCESS_PUSH_MSG="com.cylerix.android.keepdrop.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.cylerix.android.keepdrop.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.cylerix.android.keepdrop.permission.PUSH_WRITE_PROVIDER";
  }
}
