/*
 * Builds the DefaultPowerSaveModeListener that the power-save classes read from, passing the
 * context, PowerManager and coroutine scope straight through.
 */
package com.draratix.android.sdk.powersavemode

import android.content.Context
import android.os.PowerManager
import kotlinx.coroutines.CoroutineScope

internal fun create(context: Context, powerManager: PowerManager, scope: CoroutineScope): DefaultPowerSaveModeListener {
    return DefaultPowerSaveModeListener(context, powerManager, scope)
}
