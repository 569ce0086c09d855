// Stand-in for the picture picker's ForegroundService.
package com.luck.picture.lib.service;

public final class ForegroundService {
    public static String a = "";
}
