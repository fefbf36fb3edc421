/*
 * Turns screen changes into tracking events. initialize registers activity and fragment lifecycle
 * callbacks on the Application. Each resume then goes through viewScreen, which moves the previous
 * page into the referer fields, stores the new page in the shared public fields and builds a
 * VIEW_SCREEN event. track logs events in DEBUG mode and posts them as one JSON array when
 * TRACKER_URL exists, appending each HTTP reply to results. initialize must run before any screen
 * resumes, because trackContext is lateinit and the callbacks are only registered there.
 */
package com.telvovan.lib.tracker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.telvovan.lib.tracker.lifecycle.ITrackerContext
import com.telvovan.lib.tracker.lifecycle.ITrackerHelper
import com.telvovan.lib.tracker.lifecycle.ITrackerIgnore
import com.telvovan.lib.tracker.model.TrackerEvent
import com.telvovan.lib.tracker.model.TrackerMode
import com.telvovan.lib.tracker.model.TrackerResult
import com.telvovan.lib.tracker.model.VIEW_SCREEN
import com.telvovan.lib.tracker.utils.PRETTY_GSON
import java.util.Collections
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Page tracking. Each activity or fragment shown becomes the current page context, which every
 * TrackerEvent copies, and is recorded as a VIEW_SCREEN event sent to the tracking endpoint named
 * by the manifest meta-data TRACKER_URL.
 */
object Tracker {
    /**
     * Current page context, overwritten by viewScreen on every tracked resume; the previous
     * screenName and screenClass move into referer and refererClass first.
     */
    var screenName: String? = null
    var screenTitle: String? = null
    var screenClass: String? = null
    var referer: String? = null
    var refererClass: String? = null
    var parent: String? = null
    var parentClass: String? = null
    var branch: String? = null
    val additionalProperties = HashMap<String, Any?>()
    var channelId: String? = null
    var projectName: String? = null
    /**
     * Set by initialize; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var trackContext: Context

    /** The server's reply to each send, oldest first. */
    val results: MutableList<TrackerResult> = Collections.synchronizedList(ArrayList())

    /**
     * Defaults to DEBUG, so events are logged until setMode(TrackerMode.RELEASE) is called.
     */
    private var mode = TrackerMode.DEBUG
    /**
     * Stays null when the manifest has no TRACKER_URL, and track then sends nothing.
     */
    private var api: TrackerApi? = null

    private interface TrackerApi {
        /**
         * The body is sent and the reply is read as plain strings through the scalars converter.
         */
        @POST("tracker/events")
        fun send(@Body events: String): Call<String>
    }

    fun setMode(mode: TrackerMode) {
        this.mode = mode
    }

    fun <T> initialize(app: T) where T : Application, T : ITrackerContext {
        trackContext = app
        // metaData is null when the application declares no meta-data, which leaves url null.
        val url = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("TRACKER_URL")
        if (url != null) {
            // Retrofit rejects a base URL whose path does not end in '/', so TRACKER_URL needs one
            // for the relative path tracker/events.
            api = Retrofit.Builder().baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(TrackerApi::class.java)
        }
        // One callback object serves every FragmentActivity; a resumed fragment is reported with
        // its host activity as parent and the activity's title as its title.
        val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                viewScreen(f, f.requireContext(), f.activity?.title, f.activity)
            }
        }
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Registered recursively, so fragments nested in other fragments are tracked too; an
            // activity that is not a FragmentActivity gets no fragment tracking.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                (activity as? FragmentActivity)?.supportFragmentManager
                    ?.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
            }

            override fun onActivityResumed(activity: Activity) {
                // An activity has no host, so parent and parentClass become null.
                viewScreen(activity, activity, activity.title, null)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun viewScreen(screen: Any, context: Context, title: CharSequence?, host: Any?) {
        // An ignored screen leaves every page field untouched, so the next screen's referer is the
        // last tracked one.
        if (screen is ITrackerIgnore && screen.isIgnored()) return
        // Order matters: the old page is copied into referer before it is overwritten, and all
        // fields are set before the event is built, because the event copies them. For example,
        // activity A resumes, then its fragment F resumes: F's event has referer A and parent A.
        referer = screenName
        refererClass = screenClass
        screenClass = screen.javaClass.name
        screenName = nameOf(screen, context)
        screenTitle = title?.toString()
        parent = host?.let { nameOf(it, context) }
        parentClass = host?.javaClass?.name
        val event = TrackerEvent(VIEW_SCREEN)
        event.addProperties((screen as? ITrackerHelper)?.getTrackProperties(context))
        track(event)
    }

    /**
     * A non-null ITrackerHelper name wins; a null name, or a screen that is no ITrackerHelper,
     * gives the fully qualified class name.
     */
    private fun nameOf(screen: Any, context: Context) =
        (screen as? ITrackerHelper)?.getTrackName(context) ?: screen.javaClass.name

    /**
     * All events of one call go in one request, as a JSON array of each event's build() result.
     */
    fun track(vararg events: TrackerEvent) {
        val list = events.toList()
        if (mode == TrackerMode.DEBUG) list.forEach { Log.d("Tracker", it.toPrettyJson()) }
        api?.send(PRETTY_GSON.toJson(list.map { it.build() }))?.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Any HTTP reply lands here, error statuses included; only transport failures
                // reach onFailure, and those are only logged.
                results.add(TrackerResult(list, response))
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.w("Tracker", "send failed", t)
            }
        })
    }
}
