/*
 * Generic reply envelope: a status code, a success flag, a message and a typed data payload.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class ResponseModel<T> {
   public int code;
   public boolean success;
   public String msg;
   public T data;
}
