/*
 * Gives brief feedback on a detection, as a tone or a vibration.
 */
package com.zentavan.bobek.scanner.scanner

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator

object DetectionHelper {
    fun playBeepSound() {
        val toneGen = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
        toneGen.startTone(ToneGenerator.TONE_CDMA_PIP, 150)
        // The release waits the same 150 ms the tone lasts, so the tone plays out before the
        // generator's resources are freed.
        Handler(Looper.getMainLooper()).postDelayed(
            { toneGen.release() },
            150
        )
    }

    /**
     * A null context does nothing, and duration is in milliseconds.
     */
    fun vibrate(ctx: Context?, duration: Long) {
        if (ctx != null) {
            val v = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
