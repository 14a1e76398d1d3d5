package com.quatalor.browsersdk.utilities;

import android.webkit.CookieManager;

import java.net.URL;

/**
 * Reads the cookies the app's web views hold.
 */
public class FillrCookieManager {

    private static final FillrCookieManager instance = new FillrCookieManager();

    public static FillrCookieManager getInstance() {
        return instance;
    }

    /**
     * The value of the named cookie sent to this URL, null when there is none.
     */
    public String getCookieValue(String name, URL url) {
        String cookies = CookieManager.getInstance().getCookie(url.toString());
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            int separator = cookie.indexOf('=');
            if (separator > 0 && cookie.substring(0, separator).trim().equals(name)) {
                return cookie.substring(separator + 1).trim();
            }
        }
        return null;
    }
}
