package tina.chat;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on its own thread for onSDKTokenUpdate.
 */
class FusionAuthCountdownTokenRunnable implements Runnable {
    final FusionAuthCountdown countdown;
    final CountDownLatch latch;

    public FusionAuthCountdownTokenRunnable(FusionAuthCountdown fusionAuthCountdown, CountDownLatch countDownLatch) {
        this.countdown = fusionAuthCountdown;
        latch = countDownLatch;
    }

    // 获取临时token
    @Override
    public void run() {
        TokenActionFactory.getToken(FusionAuthManager.getAppContext(countdown.manager));
        // Released only after getToken returns, so onSDKTokenUpdate reads the stored token only
        // after this fetch.
        latch.countDown();
    }
}
