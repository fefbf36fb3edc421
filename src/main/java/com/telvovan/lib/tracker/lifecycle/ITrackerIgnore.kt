package com.telvovan.lib.tracker.lifecycle

/**
 * A screen that the tracker passes over while isIgnored() is true.
 */
interface ITrackerIgnore {
    fun isIgnored(): Boolean
}
