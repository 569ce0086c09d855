// Stand-in for the Alibaba number-auth SDK log switch.
package com.alicom.fusion.auth;

public class AlicomFusionLog {
    public static void setLogEnable(boolean enable) {
    }
}
