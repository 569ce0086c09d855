package tina.chat;

import com.alicom.fusion.auth.HalfWayVerifyResult;

/**
 * Verifies the masked token on its own thread and reports back to the SDK. As for a login, only a
 * successful result whose data says PASS is reported as true.
 */
class FusionAuthHalfWayVerifier implements Runnable {
    final FusionAuthCallback callback;
    final HalfWayVerifyResult halfWayVerifyResult;
    final String maskToken;

    public FusionAuthHalfWayVerifier(FusionAuthCallback callback, String maskToken, HalfWayVerifyResult halfWayVerifyResult) {
        this.callback = callback;
        this.maskToken = maskToken;
        this.halfWayVerifyResult = halfWayVerifyResult;
    }

    @Override
    public void run() {
        TokenActionFactory.VerifyTokenResult tokenResult = TokenActionFactory.verifyToken(FusionAuthManager.getAppContext(this.callback.manager), this.maskToken);
        this.halfWayVerifyResult.verifyResult(tokenResult != null && tokenResult.isSuccess() && tokenResult.getData() != null && "PASS".equalsIgnoreCase(tokenResult.getData().getVerifyResult()));
    }
}
