/*
 * Handles each answer from the detection script and picks the poll's next step. A value starting
 * with JS_ERROR: ends the query with that error. The marker __NOT_FOUND__ re-posts the stored poll
 * after 500 ms until the time limit is reached. Any other value counts as found, and one second
 * later the page text is read and handed to PageTextResultCallback. Every ending in this class
 * shows the success or failure hint before it signals the waiting execute call.
 */
package tina.chat.toolscall;

import org.json.JSONObject;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserView;

class DetectionResultCallback implements BrowserView.JsResultCallback {
  final DetectionPoll detection;

  public DetectionResultCallback(DetectionPoll detection) {
    this.detection = detection;
  }

  static void reportSuccess(DetectionResultCallback callback, String url, BrowserView browserView,
      MainActivity mainActivity, Object lock, String[] resultHolder, boolean[] done, String text) {
    // PageTextResultCallback hands on detection.poller's own fields; the body reads them there.
    DetectionPoll detection = callback.detection;
    try {
      // A null text is stored as an empty string, so the text field is always present in the
      // success JSON.
      JSONObject ok = new JSONObject();
      ok.put("success", true);
      ok.put("message", "元素已检测到");
      ok.put("text", text == null ? "" : text);
      ok.put("url", detection.poller.url);
      detection.poller.tool.hintAndClose(
          detection.poller.browserView,
          detection.poller.mainActivity,
          detection.poller.tool.getSuccessHint());
      BaseBrowserQueryTool.signalResult(
          detection.poller.lock,
          detection.poller.resultHolder,
          detection.poller.done,
          ok.toString());
    } catch (Throwable e) {
      // If building the JSON fails, the failure hint is shown and an error is signalled, so the
      // waiter still wakes.
      detection.poller.tool.hintAndClose(
          detection.poller.browserView,
          detection.poller.mainActivity,
          detection.poller.tool.getFailureHint());
      BaseBrowserQueryTool.signalResult(
          detection.poller.lock,
          detection.poller.resultHolder,
          detection.poller.done,
          detection.poller.tool.createErrorResponse("构建结果失败: " + e.getMessage()));
    }
  }

  @Override
  public void onResult(String r) {
    try {
      // A null script result becomes empty, which matches neither marker and so takes the found
      // path.
      String res = r == null ? "" : r;
      if (res.startsWith("JS_ERROR:")) {
        detection.poller.tool.hintAndClose(
            detection.poller.browserView,
            detection.poller.mainActivity,
            detection.poller.tool.getFailureHint());
        // The prefix is cut off, so JS_ERROR:boom is reported as JS执行错误: boom.
        BaseBrowserQueryTool.signalResult(
            detection.poller.lock,
            detection.poller.resultHolder,
            detection.poller.done,
            detection.poller.tool.createErrorResponse(
                "JS执行错误: " + res.substring("JS_ERROR:".length())));
        return;
      }
      if ("__NOT_FOUND__".equals(res)) {
        long now = System.currentTimeMillis();
        // The time is measured from the load start. With timeoutMs at 15000, a not-found answer at
        // 14.9 s schedules another poll, and one at 15 s ends the query.
        if (now - detection.poller.start < detection.poller.timeoutMs) {
          // The same DetectionPoll from the task slot is re-posted, so each retry runs 500 ms
          // after the previous answer arrives.
          detection.poller.handler.postDelayed(detection.poller.task[0], 500);
        } else {
          detection.poller.tool.hintAndClose(
              detection.poller.browserView,
              detection.poller.mainActivity,
              detection.poller.tool.getFailureHint());
          BaseBrowserQueryTool.signalResult(
              detection.poller.lock,
              detection.poller.resultHolder,
              detection.poller.done,
              detection.poller.tool.createErrorResponse("未在超时时间内检测到目标元素"));
        }
        return;
      }
      // 成功检测，延迟读取页面文本
      detection.poller.handler.postDelayed(
          () -> {
            try {
              // This runs one second after a found answer. PageTextResultCallback receives this
              // callback so it can finish through reportSuccess with the page text.
              detection.poller.browserView.getPageText(
                  new PageTextResultCallback(detection.poller.lock, detection.poller.url,
                      detection.poller.mainActivity, detection.poller.browserView, this,
                      detection.poller.resultHolder, detection.poller.done));
            } catch (Throwable e) {
              detection.poller.tool.hintAndClose(
                  detection.poller.browserView,
                  detection.poller.mainActivity,
                  detection.poller.tool.getFailureHint());
              BaseBrowserQueryTool.signalResult(
                  detection.poller.lock,
                  detection.poller.resultHolder,
                  detection.poller.done,
                  detection.poller.tool.createErrorResponse("获取页面文本失败: " + e.getMessage()));
            }
          },
          1000);
    } catch (Throwable e) {
      // Anything thrown while handling the answer still leads to a signal, so execute does not
      // have to wait out its full 20 s.
      detection.poller.tool.hintAndClose(
          detection.poller.browserView,
          detection.poller.mainActivity,
          detection.poller.tool.getFailureHint());
      BaseBrowserQueryTool.signalResult(
          detection.poller.lock,
          detection.poller.resultHolder,
          detection.poller.done,
          detection.poller.tool.createErrorResponse("处理JS结果失败: " + e.getMessage()));
    }
  }
}
