// Stand-in for the Alibaba number-auth SDK halfway-verification answer.
package com.alicom.fusion.auth;

public interface HalfWayVerifyResult {
    void verifyResult(boolean result);
}
