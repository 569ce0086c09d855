package tina.chat;

import com.alicom.fusion.auth.HalfWayVerifyResult;

/**
 * Verifies the masked token on its own thread and reports back to the SDK. As for a login, only a
 * successful result whose data says PASS is reported as true.
 */
class FusionAuthCountdownHalfWayVerifier implements Runnable {
    final FusionAuthCountdown countdown;
    final HalfWayVerifyResult halfWayVerifyResult;
    final String maskToken;

    public FusionAuthCountdownHalfWayVerifier(FusionAuthCountdown fusionAuthCountdown, String maskToken, HalfWayVerifyResult halfWayVerifyResult) {
        this.countdown = fusionAuthCountdown;
        this.maskToken = maskToken;
        this.halfWayVerifyResult = halfWayVerifyResult;
    }

    @Override
    public void run() {
        TokenActionFactory.VerifyTokenResult tokenResult = TokenActionFactory.verifyToken(FusionAuthManager.getAppContext(this.countdown.manager), this.maskToken);
        this.halfWayVerifyResult.verifyResult(tokenResult != null && tokenResult.isSuccess() && tokenResult.getData() != null && "PASS".equalsIgnoreCase(tokenResult.getData().getVerifyResult()));
    }
}
