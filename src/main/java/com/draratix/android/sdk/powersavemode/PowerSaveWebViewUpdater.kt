/*
 * Refreshes the listener's power-save flag from its PowerManager and, when a WebView is attached,
 * pushes the new state to it as a hyprDevicePowerState event. The send runs in a coroutine
 * launched on the listener, which acts as the coroutine scope, and is skipped unless the listener
 * is enabled when the coroutine runs.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.SendWebViewEventAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PowerSaveWebViewUpdater(private val listener: DefaultPowerSaveModeListener) {
    fun update() {
        val powerSaveMode = listener.powerManager.isPowerSaveMode
        DraraTixLog.d("isPowerSaveMode set to $powerSaveMode")
        listener.isPowerSaveMode = powerSaveMode
        listener.webView?.let { webView ->
            listener.launch {
                if (listener.isEnabled) {
                    DraraTixLog.d("sending hyprDevicePowerState event...")
                    listener.webView = webView
                    // For example, a true flag sends low_power_mode_on and a false flag sends
                    // low_power_mode_off.
                    val data = if (listener.isPowerSaveMode) "low_power_mode_on" else "low_power_mode_off"
                    // Android requires WebView calls on the main thread.
                    withContext(Dispatchers.Main) {
                        SendWebViewEventAction(webView, "hyprDevicePowerState", data)
                    }
                }
            }
        }
    }
}
