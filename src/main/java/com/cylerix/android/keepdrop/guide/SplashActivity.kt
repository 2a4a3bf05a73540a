/*
 * Records one of two launch events based on a stored first-open flag, then starts the main screen;
 * a delayed callback closes this screen one second later.
 */
package com.cylerix.android.keepdrop.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Handler is tied to the main looper, so finish runs 1000 ms after onCreate, once
        // MainActivity has already been started.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                this@SplashActivity.finish()
            }
        }, 1000)

        // A missing flag counts as true, so a fresh install takes the first branch; this code only
        // reads the flag.
        if (SPHelper.getInstance().getBoolean("is_first_open_app", true)){
            UpEventUtil.onClickEvent("AGID00100001",this)
        }else{
            UpEventUtil.onClickEvent("AGID00100002",this)
        }
        var intent: Intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }
}
