package com.telvovan.lib.tracker.lifecycle

/**
 * Marks the Application that Tracker.initialize accepts.
 */
interface ITrackerContext
