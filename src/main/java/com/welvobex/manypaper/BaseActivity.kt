/*
 * Base activity that gives the tracker helper no track name and no properties; subclasses override
 * these to supply them.
 */
package com.welvobex.manypaper

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.telvovan.lib.tracker.lifecycle.ITrackerHelper

open class BaseActivity : AppCompatActivity(), ITrackerHelper {

    override fun getTrackName(context: Context): String? {
        return null
    }

    override fun getTrackProperties(context: Context): Map<String, *>? {
        return null
    }
}
