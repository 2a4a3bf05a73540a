package com.cylerix.android.keepdrop.qrcode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Gives the feedback for a read code: a short system beep and a vibration, as switched in
 * PreferenceConfig.
 */
final class BeepManager {

    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private boolean playBeep;
    private boolean vibrate;

    BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    /**
     * Reads the switches again. The beep is also left out while the ringer is silent or on
     * vibrate.
     */
    void updatePrefs() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = PreferenceConfig.KEY_PLAY_BEEP_ENABLE && audioManager != null
                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        vibrate = PreferenceConfig.KEY_VIBRATE_ENABLE;
    }

    void playBeepSoundAndVibrate() {
        if (playBeep) {
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
            // startTone returns at once, so the generator is released once the tone has ended.
            new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, BEEP_DURATION_MS + 50L);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            }
        }
    }
}
