/*
 * Records the app's activities in creation order while registered as lifecycle callbacks, dropping
 * each on destroy. It can also reach the framework's ActivityThread by reflection.
 */
package utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the application's live activities, oldest first.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * The list is synchronized because callbacks and readers may be on different threads;
     * iteration still needs a lock on the list itself.
     */
    @JvmField
    val activities: MutableList<Activity> = java.util.Collections.synchronizedList(ArrayList())

    /** The process's ActivityThread, or null when there is none. */
    fun getActivityThread(): Any? = try {
        // The method is static, so invoke takes null as its receiver; any reflection failure ends
        // in the catch and yields null.
        Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null)
    } catch (e: Exception) {
        null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // remove drops the first equal entry and is a no-op when the activity is absent.
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
