package tina.chat.toolscall;

class BaseBrowserQueryTool$1$1 implements Runnable {
  final BaseBrowserQueryTool$1 poller;

  public BaseBrowserQueryTool$1$1(BaseBrowserQueryTool$1 poller) {
    this.poller = poller;
  }

  @Override
  public void run() {
    try {
      // Calls the detection function with one single-quoted string argument. Single quotes are
      // escaped, so it's becomes ('it\'s').
      String js =
          "("
              + poller.tool.getDetectionJavaScript()
              + ")('"
              + poller.tool.getJavaScriptParams(poller.contentJson).replace("'", "\\'")
              + "')";
      poller.browserView.executeJavaScript(
          js,
          new BaseBrowserQueryTool$1$1$1(this));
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
