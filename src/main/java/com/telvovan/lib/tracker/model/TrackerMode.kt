package com.telvovan.lib.tracker.model

/**
 * DEBUG also logs each event as pretty JSON; RELEASE only sends it.
 */
enum class TrackerMode {
    DEBUG, RELEASE
}
