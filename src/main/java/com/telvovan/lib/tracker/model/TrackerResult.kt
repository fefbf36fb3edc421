/*
 * Pairs a list of events with a Retrofit response whose body is a String.
 */
package com.telvovan.lib.tracker.model

import retrofit2.Response

data class TrackerResult(val events: List<TrackerEvent>, val response: Response<String>)
