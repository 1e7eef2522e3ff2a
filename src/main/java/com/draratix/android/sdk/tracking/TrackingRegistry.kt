/*
 * Keeps event trackers in a synchronized ordered list and error trackers in a synchronized set, so
 * duplicate error trackers are dropped.
 */
package com.draratix.android.sdk.tracking

import kotlinx.coroutines.sync.Mutex
import java.util.Collections

internal class TrackingRegistry : TrackingListener {
    private val mutex = Mutex()
    private val eventTrackers = Collections.synchronizedList(mutableListOf<EventTracker>())
    private val errorTrackers = Collections.synchronizedSet(mutableSetOf<ErrorTracker>())
}
