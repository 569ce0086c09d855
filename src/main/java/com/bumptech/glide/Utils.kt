/*
 * Gathers app-wide helpers in one companion object: it caches the process Application, shows
 * toasts with a one-second duplicate filter, turns plugin call arguments into file path objects,
 * reads HTTP responses and content-resolver columns, and derives a key from three encoded parts.
 * getApplication relies on setApplication, which stores the Application, registers ActivityTracker
 * and, on the first store only, starts an init task on a shared pool. The toast filter keeps its
 * state in the companion fields lastToastTime and lastToastMessage. The abstract members leave the
 * margin, range and fling logic to subclasses.
 */
package com.bumptech.glide

import http.HttpResult
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.bridge.CopyPaths
import app.bridge.RecursivePath
import codec.ByteCodec
import com.getcapacitor.PluginCall
import files.FilePath
import resolver.PathResolver
import utils.ActivityTracker
import utils.ExecutorCache
import utils.ExecutorFactory
import crypto.KeyDerivation
import mainthread.MainThreadHandler
import log.SdkLogger
import executor.TaskRunner
import toast.ToastHost
import transform.ValueTransform
import app.sdk.AppInitTask
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

abstract class Utils {
    companion object {
        /**
         * Cached Application, written only by setApplication; getApplication returns it directly
         * once it is set.
         */
        @JvmField
        var application: Application? = null
        /**
         * Start time of the current one-second window that showToast uses to filter repeats.
         */
        @JvmField
        var lastToastTime: Long = 0L
        @JvmField
        var lastToastMessage: String? = null

        /**
         * A null app is logged and ignored. The first non-null app registers ActivityTracker and
         * runs AppInitTask once. Passing the same instance again does nothing. A different
         * instance clears the tracked activities, moves the callbacks off the old app and onto the
         * new one, and does not rerun the init task.
         */
        fun setApplication(app: Application?) {
            if (app == null) {
                Log.e("Utils", "app is null.")
                return
            }
            val old = application
            if (old == null) {
                application = app.also {
                    it.registerActivityLifecycleCallbacks(ActivityTracker)
                }
                val init = AppInitTask(2)
                // run the init task on the shared pool, creating it on first use
                val pools = ExecutorCache.pools
                // The lock on pools makes sure that two first-time callers end up sharing one
                // executor. The inner map under key -2 and its executor under key 5 are each
                // created the first time they are missing.
                val executor = synchronized(pools) {
                    val map = pools[-2]
                    if (map == null) {
                        val newMap = ConcurrentHashMap<Int, ExecutorService>()
                        val created = ExecutorFactory.create()
                        newMap[5] = created
                        pools[-2] = newMap
                        created
                    } else {
                        map[5] ?: ExecutorFactory.create().also { map[5] = it }
                    }
                }
                executor.execute(init)
            } else {
                if (old == app) {
                    return
                }
                old.run {
                    ActivityTracker.activities.clear()
                    unregisterActivityLifecycleCallbacks(ActivityTracker)
                }
                application = app
                app.registerActivityLifecycleCallbacks(ActivityTracker)
            }
        }

        @JvmStatic
        fun getApp(): Application = getApplication()

        /**
         * Falls back to reflection when nothing is cached yet. It calls
         * ActivityThread.getApplication on the thread object from ActivityTracker, then stores the
         * result through setApplication. It throws NullPointerException if that still leaves no
         * Application. The process-name lookup that follows only feeds the log line.
         */
        fun getApplication(): Application {
            application?.let { return it }
            // reflect.
            var app: Application? = null
            try {
                val cls = Class.forName("android.app.ActivityThread")
                ActivityTracker.getActivityThread()?.run {
                    val m = cls.getMethod("getApplication")
                    app = m.invoke(this) as Application?
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setApplication(app)
            if (application == null) {
                throw NullPointerException("reflect failed.")
            }
            val sb = StringBuilder()
            // check process name.
            var processName: String? = ""
            try {
                val file = File("/proc/" + Process.myPid() + "/" + "cmdline")
                val mBufferedReader = BufferedReader(FileReader(file))
                // cmdline is NUL-separated, and trimming every char up to ' ' also strips those
                // NULs. A null readLine throws, and the catch below turns that into "".
                processName = mBufferedReader.readLine().trim { it <= ' ' }
                mBufferedReader.close()
            } catch (e: Exception) {
                e.printStackTrace()
                processName = ""
            }
            // Second source: the running process whose pid matches ours. If the list is empty or
            // no entry matches, the result is "".
            if (TextUtils.isEmpty(processName)) {
                processName = try {
                    val am = getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                    am?.runningAppProcesses?.takeIf {
                        it.isNotEmpty()
                    }?.run {
                        // myProcess maybe is null.
                        find {
                            it.pid == Process.myPid() && it.processName != null
                        }?.processName
                    } ?: ""
                } catch (e: Exception) {
                    ""
                }
                // Last source: reflection through the app's mLoadedApk and its mActivityThread to
                // call getProcessName. Any failure gives "".
                if (TextUtils.isEmpty(processName)) {
                    processName = try {
                        val mLoadedApk = getApplication().javaClass.getField("mLoadedApk")
                        mLoadedApk.isAccessible = true
                        val mLoadedApk_ = mLoadedApk[getApplication()]
                        val mActivityThreadField =
                            mLoadedApk_.javaClass.getDeclaredField("mActivityThread")
                        mActivityThreadField.isAccessible = true
                        val mActivityThread = mActivityThreadField[mLoadedApk_]
                        val getProcessName =
                            mActivityThread.javaClass.getDeclaredMethod("getProcessName")
                        getProcessName.invoke(mActivityThread) as String?
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }
            }
            sb.append(processName).append(" reflect app success.")
            Log.i("Utils", sb.toString())
            return application!!
        }

        /**
         * Timeline with repeated text: "A" at t=0 starts a window at 0. "A" again at t=500 is
         * dropped. "B" at t=500 is shown, but the window still starts at 0. Any text at t=1200
         * opens a new window at 1200.
         */
        fun showToast(context: Context, message: String?) {
            val currentTimeMillis = System.currentTimeMillis()
            // skip the same text shown again within a second
            if (currentTimeMillis - this.lastToastTime < 1000) {
                if (TextUtils.equals(message, this.lastToastMessage)) {
                    return
                }
            } else {
                this.lastToastTime = currentTimeMillis
            }
            ToastHost.getInstance()
            val applicationContext = context.applicationContext
            val mainHandler: Handler = MainThreadHandler.handler
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 0 is Toast.LENGTH_SHORT. lastToastMessage is set only on this main-thread path;
                // off the main thread the text is handed to TaskRunner.
                Toast.makeText(applicationContext, message, 0).show()
                this.lastToastMessage = message
            } else {
                MainThreadHandler.runOnMain(TaskRunner(context, message, 4, false))
            }
        }

        /**
         * Returns null when "from" or "to" is missing. If "toDirectory" is absent, the target uses
         * the same parsed directory as the source.
         */
        fun getCopyOptions(call: PluginCall): CopyPaths? {
            val from = call.getString("from") ?: return null
            val fromDirectory = PathResolver.parse(call.getString("directory"))
            val to = call.getString("to") ?: return null
            val toDirectory =
                (call.getString("toDirectory"))?.let { PathResolver.parse(it) } ?: fromDirectory
            return CopyPaths(
                FilePath(fromDirectory, from),
                FilePath(toDirectory, to)
            )
        }

        /**
         * Returns null when "path" is missing. "directory" is passed to PathResolver.parse even
         * when it is null.
         */
        fun getPathOption(call: PluginCall): FilePath? {
            val path = call.getString("path") ?: return null
            val directory = PathResolver.parse(call.getString("directory"))
            return FilePath(directory, path)
        }

        /**
         * "recursive" defaults to false when the call does not carry it.
         */
        fun getRecursivePathOption(call: PluginCall): RecursivePath? {
            return getPathOption(call)?.let {
                RecursivePath(it, call.getBoolean("recursive") ?: false)
            }
        }

        /**
         * Scales start by an eased fraction of elapsedTime/total. With total=2: elapsed 0.5 gives
         * time 0.5, so start*0.0625. Elapsed 1.5 gives time 1.5, then -0.5, so start*0.5*1.875 =
         * start*0.9375. Elapsed 2 gives time 0, so exactly start.
         */
        fun easeInOutCubic(elapsedTime: Float, start: Float, total: Float): Float {
            var time = elapsedTime
            time /= total / 2f
            if (time < 1f) return start * 0.5f * time * time * time + 0.0f
            time -= 2f
            return start * 0.5f * (time * time * time + 2f) + 0.0f
        }

        /**
         * Returns the "_data" value from the first row. It returns "" when the cursor is null, has
         * no rows, or the column lookup throws IllegalArgumentException. A null uri throws at
         * uri!!, and that exception is not caught here.
         */
        fun getDataColumn(
            context: Context,
            uri: Uri?,
            selection: String?,
            selectionArgs: Array<String>?
        ): String {
            var cursor: Cursor? = null
            val strArr = arrayOf("_data")
            try {
                cursor = context.contentResolver.query(uri!!, strArr, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(strArr[0])
                    val result = cursor.getString(index)
                    cursor.close()
                    return result
                }
                cursor?.close()
            } catch (e: IllegalArgumentException) {
                Log.i("Luban", String.format(Locale.getDefault(), "getDataColumn: _data - [%s]", e.message))
            } finally {
                cursor?.close()
            }
            return ""
        }

        @JvmStatic
        fun parseHttpResponse(conn: HttpURLConnection): HttpResult {
            val ret = HttpResult(2)
            try {
                // Codes below 400 read the body stream; others read errorStream into message. Both
                // reads must finish before disconnect runs in finally.
                ret.code = conn.responseCode
                if (ret.code < 400) {
                    ret.body = SdkHelpers.readStream(conn.inputStream)
                } else {
                    ret.message = SdkHelpers.readStream(conn.errorStream)
                }
            } catch (ioe: IOException) {
                // On IOException the caller gets a fresh result that holds only the exception and
                // its message. The code already read into ret is discarded.
                val failed = HttpResult(2)
                failed.error = ioe
                failed.message = ioe.message
                SdkLogger.i("HttpRequest", failed.toString())
                return failed
            } finally {
                conn.disconnect()
            }
            SdkLogger.i("HttpRequest", ret.toString())
            return ret
        }

        /**
         * A non-null valueTransform always wins, and its output is appended as a CharSequence.
         * Without one, a null value goes through append(CharSequence), which writes "null". A Char
         * is appended as a single char, and anything else is appended via toString.
         */
        fun appendValue(builder: StringBuilder, value: Any?, valueTransform: ValueTransform?) {
            when {
                (valueTransform != null) -> {
                    builder.append(valueTransform.invoke(value) as CharSequence?)
                }
                (value == null || value is CharSequence) -> {
                    builder.append(value as CharSequence?)
                }
                (value is Char) -> {
                    builder.append(value)
                }
                else -> {
                    builder.append(value.toString())
                }
            }
        }

        /**
         * Both checks are in bytes. The shortest decoded part sets len, so parts of 20, 16 and 32
         * bytes give len 16 and pass. Any part or the salt under 16 bytes throws
         * IllegalArgumentException.
         */
        fun deriveRootKey(
            base: String,
            ekBase: String,
            hmacBase: String,
            salt: ByteArray,
            size: Int,
            asSha256: Boolean
        ): ByteArray {
            val e1 = ByteCodec.decode(base)
            val e2 = ByteCodec.decode(ekBase)
            val e3 = ByteCodec.decode(hmacBase)
            val len = minOf(e1.size, e2.size, e3.size)
            if (len < 16 || salt.size < 16) {
                throw IllegalArgumentException("key length must be more than 128bit.")
            }
            // xor the three key parts
            val xor = CharArray(len)
            for (i in 0 until len) {
                val b = e1[i].toInt() xor e2[i].toInt() xor e3[i].toInt()
                xor[i] = b.toChar()
            }
            // asSha256 only selects the boolean passed to KeyDerivation.derive and the log label.
            // The requested length is always given in bits, so size 32 becomes 256.
            val derived = if (asSha256) {
                Log.i("SecurityComp10200303: " + "BaseKeyUtil", "exportRootKey: sha256")
                KeyDerivation.derive(
                    xor,
                    salt,
                    size * 8,
                    true
                )
            } else {
                Log.i("SecurityComp10200303: " + "BaseKeyUtil", "exportRootKey: sha1")
                KeyDerivation.derive(
                    xor,
                    salt,
                    size * 8,
                    false
                )
            }
            return derived
        }
    }

    /**
     * Subclasses supply these per-axis geometry and fling checks. The start and end margin getters
     * are paired with setMargin and updateMargins, which write the same MarginLayoutParams.
     */
    abstract fun onFlingVelocity(velocityX: Float, velocityY: Float): Boolean
    abstract fun canDragView(view: View): Boolean
    abstract fun onFlingView(view: View, velocity: Float): Boolean
    abstract fun isFlingFast(velocity: Float): Boolean
    abstract fun calculateFraction(position: Int): Float
    abstract fun getStartMargin(params: ViewGroup.MarginLayoutParams): Int
    abstract fun getEndMargin(params: ViewGroup.MarginLayoutParams): Int
    abstract fun getScrollStart(): Int
    abstract fun getScrollRange(): Int
    abstract fun getOffsetRange(): Int
    abstract fun getOvershootRange(): Int
    abstract fun getViewOffset(view: View): Int
    abstract fun getParentSize(parent: CoordinatorLayout): Int
    abstract fun getParentHeight(): Int
    abstract fun setMargin(params: ViewGroup.MarginLayoutParams, margin: Int)
    abstract fun updateMargins(params: ViewGroup.MarginLayoutParams, margin: Int, size: Int)
}
