/*
 * Fetches a fresh token on a background thread for onSDKTokenUpdate, then counts down the latch
 * that the waiting SDK thread is blocked on.
 */
package tina.chat;

import java.util.concurrent.CountDownLatch;

class FusionAuthTokenFetcher implements Runnable {
    final FusionAuthCallback callback;
    final CountDownLatch latch;

    public FusionAuthTokenFetcher(FusionAuthCallback callback, CountDownLatch countDownLatch) {
        this.callback = callback;
        latch = countDownLatch;
    }

    // 获取临时token
    @Override
    public void run() {
        TokenActionFactory.getToken(FusionAuthManager.getAppContext(callback.manager));
        latch.countDown();
    }
}
