package com.zalvatra.familymap.ui.screens

import android.app.Activity
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposable(
    private val activity: Activity?,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition; a null activity does nothing.
     */
    override fun dispose() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
