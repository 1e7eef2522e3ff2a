/*
 * Reads the current power-save flag from the listener's PowerManager, logs it, and stores it back
 * on that same listener.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog

internal class PowerSaveStateRefresher(private val listener: DefaultPowerSaveModeListener) {
    fun refresh() {
        val powerSaveMode = listener.powerManager.isPowerSaveMode
        DraraTixLog.d("isPowerSaveMode set to $powerSaveMode")
        listener.isPowerSaveMode = powerSaveMode
    }
}
