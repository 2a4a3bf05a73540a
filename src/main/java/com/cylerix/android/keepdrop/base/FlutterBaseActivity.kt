/*
 * Abstract Flutter activity base; TAG holds the runtime class name.
 */
package com.cylerix.android.keepdrop.base

import io.flutter.embedding.android.FlutterActivity

abstract class FlutterBaseActivity : FlutterActivity(){
    val TAG: String = javaClass.name
}
