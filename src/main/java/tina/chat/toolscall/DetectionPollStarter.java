/*
 * Starts the repeating detection poll for one query, at most once. The first run sets the shared
 * pollingStarted flag, stores a new DetectionPoll in the shared task slot and schedules it 300 ms
 * later on the given Handler. The fields hold the query's whole context, so DetectionPoll and
 * DetectionResultCallback reach the tool, browser, lock and result slot through this object.
 */
package tina.chat.toolscall;

import android.os.Handler;

import org.json.JSONObject;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserView;

class DetectionPollStarter implements Runnable {
  final BaseBrowserQueryTool tool;

  final boolean[] pollingStarted;

  /**
   * This slot lets DetectionResultCallback re-post the same poll for each retry.
   */
  final Runnable[] task;

  final JSONObject contentJson;

  final BrowserView browserView;

  final MainActivity mainActivity;

  final Object lock;

  final String[] resultHolder;

  final boolean[] done;

  final Handler handler;

  final String url;

  /**
   * start is when loading began, not when polling began, so the time limit includes page load
   * time.
   */
  final long start;

  final long timeoutMs;

  public DetectionPollStarter(
      BaseBrowserQueryTool tool,
      boolean[] pollingStarted,
      Runnable[] task,
      JSONObject contentJson,
      BrowserView browserView,
      MainActivity mainActivity,
      Object lock,
      String[] resultHolder,
      boolean[] done,
      Handler handler,
      String url,
      long start,
      long timeoutMs) {
    this.tool = tool;
    this.pollingStarted = pollingStarted;
    this.task = task;
    this.contentJson = contentJson;
    this.browserView = browserView;
    this.mainActivity = mainActivity;
    this.lock = lock;
    this.resultHolder = resultHolder;
    this.done = done;
    this.handler = handler;
    this.url = url;
    this.start = start;
    this.timeoutMs = timeoutMs;
  }

  @Override
  public void run() {
    if (pollingStarted[0]) return;
    pollingStarted[0] = true;
    task[0] = new DetectionPoll(this);
    // 延迟首次轮询
    handler.postDelayed(task[0], 300);
  }
}
