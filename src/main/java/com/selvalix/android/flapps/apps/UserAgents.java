package com.selvalix.android.flapps.apps;

/**
 * User agents the browser windows present.
 */
public class UserAgents {

    public static String getMobileUserAgent() {
        return "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    }
}
