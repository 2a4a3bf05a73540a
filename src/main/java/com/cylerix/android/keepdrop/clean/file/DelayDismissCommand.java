/*
 * Defines an empty class with no fields, methods or behavior.
 */
package com.cylerix.android.keepdrop.clean.file;

public class DelayDismissCommand {

}
