/*
 * Runs one of many unrelated small jobs as a Runnable. The type code chosen at construction
 * selects a branch in run, and ref holds the one object that branch casts and works on. The
 * branches cover UI work (preview transitions, toast display, video progress), background loops
 * that drain a job queue or a reference queue, and flushes of caches and logs that post their task
 * again through a Handler every minute. The video and job-draining branches schedule this same
 * instance again, so one TaskRunnable can run many times and its type and ref must stay fixed.
 */
package app.task

import callback.Callback
import cleanup.ReferenceCleaner
import connection.ClientConnection
import connection.LaunchParams
import core.BufferedLog
import core.CacheEntry
import app.sensor.Codec
import core.Encoding
import app.sensor.EntryCache
import core.EntryComparator
import app.sensor.FileStore
import core.LogEntry
import core.PendingWork
import core.SdkLog
import app.valnoro.ProviderUris
import app.valnoro.SqliteDataStore
import holder.ValueHolder
import jobs.JobDispatcher
import layout.SizeProvider
import location.LocationStore
import app.theme.PreviewState
import reference.TrackedReference
import app.session.AppSession
import sheet.SettleTracker
import app.lifecycle.StartupTracker
import trace.JobLog
import app.sdk.AppContext
import tracker.TrackerTask
import util.TimeFormat
import viewholder.VideoHolder
import worker.TaskCallback

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.bumptech.glide.RequestManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.luck.picture.lib.magical.MagicalView

import java.io.UnsupportedEncodingException
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

import toast.CompatToast
import toast.CustomToast
import toast.ToastLog
import toast.ToastManager
import toast.ToastPresenter

import org.json.JSONException
import org.json.JSONObject

/**
 * ref must be the type that the chosen branch casts to, or run throws ClassCastException at its
 * first cast.
 */
class TaskRunnable(
  val type: Int,
  val ref: Any?
) : Runnable {

  /**
   * Always uses type 9 and stores the callback as ref; params is not kept.
   */
  constructor(params: LaunchParams, callback: Callback) : this(9, callback)

  /**
   * Always uses type 10 with the message as ref, and reads ToastManager.instance on the
   * constructing thread before run ever does.
   */
  constructor(message: CharSequence) : this(10, message) {
    ToastManager.instance
  }

  /**
   * Any type code without its own branch, including negatives and anything above 20, falls to the
   * else branch and is handled as a bottom-sheet settle step.
   */
  override fun run() {
    when (type) {
      0 -> {
        val backgroundTask: BackgroundTask = ref as BackgroundTask
        // posted is cleared only after runPending returns; if runPending throws, posted stays
        // true.
        BackgroundTask.runPending(backgroundTask)
        backgroundTask.posted = false
      }

      1 -> {
        val magicalView = ref as MagicalView
        // The 250 ms transition combines bounds, transform and image changes on the thumbnail's
        // parent, so the layout changes made below animate instead of jumping.
        TransitionManager.beginDelayedTransition(
          magicalView.imageView.parent as ViewGroup,
          TransitionSet().setDuration(250L)
            .addTransition(ChangeBounds())
            .addTransition(ChangeTransform())
            .addTransition(ChangeImageTransform())
        )
        val previewState: PreviewState =
          (magicalView.callback as ValueHolder).value as PreviewState
        // With hasExtraItem set, the size is read at position + 1, so position 3 reads index 4;
        // otherwise it is read at position itself.
        val itemSize = SizeProvider.get(
          if (previewState.hasExtraItem) previewState.position + 1 else previewState.position
        )
        // With no stored size, the current page's photo view keeps its layout and scale type, and
        // only the thumbnail is reset.
        if (itemSize != null) {
          val currentMediaView = previewState.adapter
            .getHolder(previewState.pager.currentItem)
          currentMediaView?.apply {
            photoView.layoutParams.width = itemSize.width
            photoView.layoutParams.height = itemSize.height
            photoView.scaleType = ImageView.ScaleType.CENTER_CROP
          }
        }

        // 重置ImageView状态
        val thumbImageView = magicalView.imageView
        thumbImageView.translationX = 0f
        thumbImageView.translationY = 0f
        val wrapper = magicalView.wrapper
        // The wrapper gets back its original width, height and top and left margins, so when the
        // transition ends the thumbnail sits where it started.
        wrapper.setWidth(magicalView.originWidth)
        wrapper.setHeight(magicalView.originHeight)
        val topParams = wrapper.params as ViewGroup.MarginLayoutParams
        topParams.topMargin = magicalView.originTop
        (wrapper.view as FrameLayout).layoutParams = topParams
        val leftParams = wrapper.params as ViewGroup.MarginLayoutParams
        leftParams.leftMargin = magicalView.originLeft
        (wrapper.view as FrameLayout).layoutParams = leftParams
        // 标识flag
        magicalView.setAnimated(true)
      }

      2 -> {
        val callback: TaskCallback = ref as TaskCallback
        Log.e(
          "ThreadUtils",
          "onCancel: " + Thread.currentThread()
        )
        // The cancelling thread is logged at error level before the callback's cancel runs.
        callback.cancel()
      }

      3 -> {
        val textInputLayout: TextInputLayout = ref as TextInputLayout
        val view: View = textInputLayout.endLayout.endIconView
        // jumpDrawablesToCurrentState after the click skips the state-change drawable animation,
        // so the icon shows its new state at once.
        view.performClick()
        view.jumpDrawablesToCurrentState()
      }

      4 -> {
        // Each pass takes the next job while holding the dispatcher's lock and runs it after the
        // lock is released; the loop returns only when nextJob yields null.
        while (true) {
          val dispatcher: JobDispatcher = ref as JobDispatcher
          val job = synchronized(dispatcher) { dispatcher.nextJob() }
          if (job == null) {
            return
          }
          val queue = job.queue!!
          // Timing and log messages happen only when the logger accepts FINE; otherwise startTime
          // is -1 and is never read.
          val loggable = JobDispatcher.logger.isLoggable(Level.FINE)
          val startTime: Long
          if (loggable) {
            queue.dispatcher.backend
            startTime = System.nanoTime()
            JobLog.log(job, queue, "starting")
          } else {
            startTime = -1L
          }
          try {
            // runJob is called without holding the dispatcher's lock; a throw from it leaves this
            // loop through the catch below.
            JobDispatcher.runJob(dispatcher, job)
          } catch (e: Throwable) {
            try {
              // Hands the remaining jobs to a fresh run before rethrowing
              (dispatcher.backend.executor as ThreadPoolExecutor).execute(this)
              throw e
            } finally {
              // Runs in finally, so the failed-run duration is logged before the rethrown
              // exception leaves run.
              if (loggable) {
                queue.dispatcher.backend
                JobLog.log(
                  job, queue,
                  "failed a run in " + JobLog.formatDuration(System.nanoTime() - startTime)
                )
              }
            }
          }
          if (loggable) {
            queue.dispatcher.backend
            JobLog.log(
              job, queue,
              "finished run in " + JobLog.formatDuration(System.nanoTime() - startTime)
            )
          }
        }
      }

      5 -> {
        // The event carries a millisecond timestamp, the same instant as a formatted local date,
        // and ref's JSON stored as a string under extra; app-wide properties are then merged in
        // through command.
        val eventObject = JSONObject()
        try {
          eventObject.put("eventName", "tina-yusevent-test")
          val mTimeStamp = System.currentTimeMillis()
          eventObject.put("eventTime", mTimeStamp)
          // A new SimpleDateFormat is built on every run, using the default locale and time zone.
          eventObject.put("eventDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(Date(mTimeStamp)))
          eventObject.put("extra", (ref as JSONObject).toString())
          eventObject.put("isFlush", 0)
          eventObject.put("eventType", "custom")

          val command = JSONObject()
          com.bumptech.glide.SdkHelpers.copyProperties(AppContext.getInstance().properties, command)
          com.bumptech.glide.SdkHelpers.copyMissingKeys(command, eventObject)
          val session = AppSession.getInstance()
          val dataStore = session.dataStore as SqliteDataStore
          val uris = session.uris as ProviderUris
          // When the insert fails (any non-zero result) the events table is reset and this event is
          // not inserted again.
          if (dataStore.insert(uris.eventsUri, eventObject) != 0) {
            dataStore.reset(uris.eventsUri)
          }
          // Upload is scheduled whether or not the insert succeeded, but an exception thrown
          // earlier is only printed and skips the scheduling.
          AppContext.getInstance().uploader.schedule()
        } catch (e: JSONException) {
          e.printStackTrace()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      6 -> {
        val requestManager = ref as RequestManager
        // Registers the request manager as a listener on its own lifecycle.
        requestManager.lifecycle.addListener(requestManager)
      }

      7 -> (ref as ClientConnection).refresh()

      8 -> {
        val connectionHandler =
          ((ref as ValueHolder).value as ClientConnection).client
        // The disconnect reason is the client's runtime class name followed by the signed-out
        // message.
        connectionHandler.disconnect(
          connectionHandler.javaClass.name
              + " disconnecting because it was signed out."
        )
      }

      9 -> throw NullPointerException()

      10 -> {
        // Shows the text held in ref; a TrackerTask is recorded before any presenter is chosen.
        ToastLog.record(TrackerTask(3))
        val manager = ToastManager.instance
        val presenter: ToastPresenter
        // Presenter choice: notifications on and no overlay permission gives a CompatToast;
        // overlay permission gives a CustomToast in mode 1 with its own window layout params and
        // window manager; anything else, such as notifications off and no overlay, gives mode 0.
        if (NotificationManagerCompat.from(com.bumptech.glide.Utils.getApp()).areNotificationsEnabled()
          && !Settings.canDrawOverlays(com.bumptech.glide.Utils.getApp())
        ) {
          presenter = CompatToast(manager)
        } else if (Settings.canDrawOverlays(com.bumptech.glide.Utils.getApp())) {
          val windowToast = CustomToast(manager, 1)
          presenter = windowToast
          val params = WindowManager.LayoutParams()
          windowToast.layoutParams = params
          windowToast.windowManager =
            com.bumptech.glide.Utils.getApp().getSystemService("window") as WindowManager
          params.type = 2038
        } else {
          presenter = CustomToast(manager, 0)
        }
        // Only a weak reference to the presenter is kept as the current toast, so this does not
        // keep it from being collected.
        ToastManager.current = WeakReference(presenter)
        val owner = presenter.manager
        val dark = "dark".equals(null)
        val text = ref as CharSequence
        val icons = owner.icons
        // view stays null when no style flag matches and all four icon slots are empty; the
        // toast's existing view is then reused below.
        val view: View?
        if (!dark && !"light".equals(null) && icons[0] == null && icons[1] == null
          && icons[2] == null && icons[3] == null
        ) {
          view = null
        } else {
          val layout = (com.bumptech.glide.Utils.getApp().getSystemService("layout_inflater") as LayoutInflater)
            .inflate(2131493045, null)
          view = layout
          val messageView = layout.findViewById<View>(android.R.id.message) as TextView
          if ("dark".equals(null)) {
            (layout.background.mutate() as GradientDrawable).setColor(Color.parseColor("#BB000000"))
            messageView.setTextColor(-1)
          }
          messageView.text = text
          // Each non-null icon slot becomes the background of its own view in the inflated layout
          // and is made visible; null slots leave that view as the layout defines it.
          if (icons[0] != null) {
            val iconView = layout.findViewById<View>(2131296975)!!
            ViewCompat.setBackground(iconView, icons[0])
            iconView.visibility = View.VISIBLE
          }
          if (icons[1] != null) {
            val iconView = layout.findViewById<View>(2131296977)!!
            ViewCompat.setBackground(iconView, icons[1])
            iconView.visibility = View.VISIBLE
          }
          if (icons[2] != null) {
            val iconView = layout.findViewById<View>(2131296976)!!
            ViewCompat.setBackground(iconView, icons[2])
            iconView.visibility = View.VISIBLE
          }
          if (icons[3] != null) {
            val iconView = layout.findViewById<View>(2131296974)!!
            ViewCompat.setBackground(iconView, icons[3])
            iconView.visibility = View.VISIBLE
          }
        }
        if (view != null) {
          presenter.contentView = view
          presenter.toast.view = view
          presenter.prepare()
        } else {
          // Without a custom view, the toast's current view is kept unless it is missing or has no
          // message TextView, in which case the same layout is inflated and installed.
          val currentView = presenter.toast.view
          presenter.contentView = currentView
          if (currentView == null || currentView.findViewById<View>(android.R.id.message) == null) {
            val inflated = (com.bumptech.glide.Utils.getApp().getSystemService("layout_inflater") as LayoutInflater)
              .inflate(2131493045, null)
            presenter.contentView = inflated
            presenter.toast.view = inflated
          }
          (presenter.contentView.findViewById<View>(android.R.id.message) as TextView).text = text
          presenter.prepare()
        }
        // prepare has run on both paths before show.
        presenter.show()
      }

      11 -> {
        // Dismisses the CustomToast held in ref; type 12 does exactly the same.
        val customToast: CustomToast = ref as CustomToast
        customToast.dismiss()
      }

      12 -> {
        val customToast: CustomToast = ref as CustomToast
        customToast.dismiss()
      }

      13 -> {
        // The priority of 10 stays set on this thread after the wrapped Runnable returns.
        android.os.Process.setThreadPriority(10)
        (ref as Runnable).run()
      }

      14 -> {
        val cleaner: ReferenceCleaner = ref as ReferenceCleaner
        // Never returns: an interrupt is caught (which clears it) and the outer loop waits again.
        while (true) {
          try {
            while (true) {
              // Blocks until the next reference is enqueued
              cleaner.cleanup((cleaner.queue as ReferenceQueue<*>).remove() as TrackedReference)
            }
          } catch (ignore: InterruptedException) {
          }
        }
      }

      15 -> {
        // Any throwable is logged instead of propagated, so the thread running this task keeps
        // going.
        try {
          val work: PendingWork = ref as PendingWork
          // Nothing is saved when there is no owner or no collector.
          if (work.owner != null) {
            val collector = work.collector
            if (collector != null) {
              val running = collector.running
              val items = collector.items
              // items was read before finish(true), and LocationStore.save gets that same
              // reference whether or not the collector was running.
              if (running) {
                collector.finish(true)
              }
              LocationStore.save(items)
            }
          }
        } catch (ex: Throwable) {
          SdkLog.error("cl", "upwr", ex)
        }
      }

      16 -> {
        val entryCache: EntryCache = ref as EntryCache
        // A disabled cache is neither written nor rescheduled; an enabled one is rescheduled every
        // 60 s even when nothing changed.
        if (entryCache.enabled) {
          if (entryCache.dirty) {
            val maxSize: Long = entryCache.getMaxSize()
            val records = entryCache.records
            // Pruning happens only with a positive max size; a max size of zero or less keeps
            // every record.
            if (maxSize > 0L) {
              records.size
              // Evicts entries older than the max age, then trims to the max size
              if (entryCache.getMaxAge() > 0L) {
                val now = SystemClock.elapsedRealtime()
                val iterator = records.entries.iterator()
                while (iterator.hasNext()) {
                  // Removal goes through the iterator while the map is walked; with max age
                  // 3600000 and now 5000000, an entry last used at 1000000 is dropped.
                  if (now - (records[iterator.next().key] as CacheEntry).lastUsed
                    > entryCache.getMaxAge()
                  ) {
                    iterator.remove()
                  }
                }
              }
              if (records.size > entryCache.getMaxSize()) {
                val sortedKeys = ArrayList(records.keys)
                // After sorting with EntryComparator, keys from index maxSize onward are removed;
                // 12 records with max size 10 lose the keys at sorted positions 10 and 11.
                Collections.sort(sortedKeys, EntryComparator(0, entryCache))
                for (i in entryCache.getMaxSize()
                  .toInt() until sortedKeys.size) {
                  records.remove(sortedKeys[i])
                }
              }
            }
            val str = StringBuilder()
            for (entry in records.entries) {
              // Each record is written as key, value, hit count and last-used time joined by
              // commas, encrypted with the cache key, encoded, one per line.
              val line: String = (entry.key as String) + "," + (entry.value as CacheEntry).value +
                  "," + (entry.value as CacheEntry).hitCount + "," + (entry.value as CacheEntry).lastUsed
              try {
                str.append(
                  Encoding.encode(Codec.encrypt(line.toByteArray(charset("UTF-8")), entryCache.key)) + "\n"
                )
              } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
              }
            }
            val dataStr: String = str.toString()
            // An empty cache writes nothing, so the earlier file content stays, yet dirty is still
            // cleared.
            if (!TextUtils.isEmpty(dataStr)) {
              FileStore.write(entryCache.file, dataStr)
            }
            entryCache.dirty = false
          }

          val handler: Handler? = entryCache.handler
          if (handler != null) {
            // The persist task runs again after 60 s; a null handler ends the cycle.
            handler.postDelayed(entryCache.persistTask, 60000L)
          }
        }
      }

      17 -> {
        val bufferedLog: BufferedLog = ref as BufferedLog
        // Follows the cache flush without pruning: each entry's formatted text is encrypted with
        // the log key and written one per line, and the flush repeats every 60 s while the log is
        // open.
        if (!bufferedLog.closed) {
          if (bufferedLog.dirty) {
            val str = StringBuilder()
            for (entry: LogEntry in bufferedLog.entries) {
              try {
                str.append(
                  Encoding.encode(
                    Codec.encrypt(
                      entry.format().toByteArray(charset("UTF-8")),
                      bufferedLog.key
                    )
                  ) + "\n"
                )
              } catch (e: UnsupportedEncodingException) {
                // An entry that fails UTF-8 encoding is skipped, and the others are still written.
                e.printStackTrace()
              }
            }
            val dataStr: String = str.toString()
            if (!TextUtils.isEmpty(dataStr)) {
              FileStore.write(bufferedLog.file, dataStr)
            }
            bufferedLog.dirty = false
          }

          val handler: Handler? = bufferedLog.handler
          if (handler != null) {
            handler.postDelayed(bufferedLog.flushTask, 60000L)
          }
        }
      }

      18 -> {
        val previewState: PreviewState = ref as PreviewState
        val adapter = previewState.adapter
        val position: Int = previewState.position
        val currentMediaView = adapter.getHolder(position)
        if (currentMediaView != null) {
          val pageInfo = adapter.getItem(position)
          val width: Int = pageInfo.width
          val container = currentMediaView.photoView
          // A page recorded as 0 by 0 is fitted whole, and any page with a known dimension is
          // center-cropped; if no holder is bound at position, nothing changes.
          if (width == 0 && pageInfo.height == 0) {
            container.scaleType = ImageView.ScaleType.FIT_CENTER
          } else {
            container.scaleType = ImageView.ScaleType.CENTER_CROP
          }
        }
      }

      19 -> {
        // AppStart is tracked only while the session's start count is 0.
        if (AppSession.getInstance().getStartCount() == 0) {
          (ref as StartupTracker).track("AppStart", false)
        }
      }

      20 -> {
        val holder: VideoHolder = ref as VideoHolder
        // 获取当前播放进度
        val curTime: Long = holder.player.currentPosition.toLong()
        // Text and seek bar change only when the formatted time differs, so ticks inside the same
        // displayed value do no UI work.
        val timeText = TimeFormat.format(curTime)
        if (!TextUtils.equals(timeText, holder.timeView.text)) {
          holder.timeView.text = timeText
          // In the last second the bar jumps to the full duration: with duration 60000, position
          // 59500 sets 60000, while position 58000 sets 58000.
          if ((holder.player.duration.toLong()) - curTime > 1000L) {
            holder.seekBar.progress = curTime.toInt()
          } else {
            holder.seekBar.progress = holder.player.duration
          }
        }
        // 动态同步
        val time = 1000L - curTime % 1000L
        // The delay is the rest of the current playback second, so at position 2350 it waits 650
        // ms and ticks land near whole seconds; nothing in this branch ends the loop.
        holder.handler.postDelayed(this, time)
      }

      else -> {
        val tracker: SettleTracker = ref as SettleTracker
        // posted is cleared at the start of every settle step, before the drag helper is checked.
        tracker.posted = false
        // A null viewDragHelper counts as finished settling.
        val helper: ViewDragHelper? = (tracker.behavior as BottomSheetBehavior<*>).viewDragHelper
        // While the drag helper is still settling, settleTo runs again; once it stops,
        // setStateInternal(targetState) is only called when state is 2.
        if (helper != null && helper.continueSettling(true)) {
          tracker.settleTo(tracker.targetState)
        } else {
          val behavior = tracker.behavior as BottomSheetBehavior<*>
          if (behavior.state == 2) {
            behavior.setStateInternal(tracker.targetState)
          }
        }
      }
    }
  }
}
