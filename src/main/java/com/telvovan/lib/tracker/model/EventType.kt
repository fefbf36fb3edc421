package com.telvovan.lib.tracker.model

import android.support.annotation.StringDef

/**
 * The type of the event.
 *
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(VIEW_SCREEN, CLICK, VISITOR, OPEN_APP, OPEN_HOME, CLOSE_APP, LOGIN, LOG_OUT, APP_ACTIVITE, APP_DEACTIVE)
@Target(AnnotationTarget.TYPE)
annotation class EventType
