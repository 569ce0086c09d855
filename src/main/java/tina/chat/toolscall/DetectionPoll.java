package tina.chat.toolscall;

import org.json.JSONObject;

class DetectionPoll implements Runnable {
  final DetectionPollStarter poller;

  public DetectionPoll(DetectionPollStarter poller) {
    this.poller = poller;
  }

  @Override
  public void run() {
    try {
      // Calls the detection function with one string argument, quoted as a JSON string, so quotes,
      // backslashes and line breaks stay inside it: it's becomes ("it's").
      String js =
          "("
              + poller.tool.getDetectionJavaScript()
              + ")("
              + JSONObject.quote(poller.tool.getJavaScriptParams(poller.contentJson))
              + ")";
      poller.browserView.executeJavaScript(
          js,
          new DetectionResultCallback(this));
    } catch (Throwable e) {
      // Any failure to start the script ends the query at once.
      poller.tool.hintAndClose(
          poller.browserView, poller.mainActivity, poller.tool.getFailureHint());
      BaseBrowserQueryTool.signalResult(
          poller.lock,
          poller.resultHolder,
          poller.done,
          poller.tool.createErrorResponse("执行JS轮询失败: " + e.getMessage()));
    }
  }
}
