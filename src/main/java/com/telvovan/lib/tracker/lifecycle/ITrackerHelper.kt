package com.telvovan.lib.tracker.lifecycle

import android.content.Context

/**
 * A screen (activity or fragment) that names itself to the tracker. A null name falls back to the
 * class name.
 */
interface ITrackerHelper {
    fun getTrackName(context: Context): String?

    fun getTrackProperties(context: Context): Map<String, *>?
}
