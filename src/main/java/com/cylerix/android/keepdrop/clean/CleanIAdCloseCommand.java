/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.cylerix.android.keepdrop.clean;

public class CleanIAdCloseCommand {
}
