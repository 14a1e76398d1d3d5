package com.quatalor.browsersdk;

import com.quatalor.core.FillrEnv;

/**
 * The embedded browser the SDK runs in, for the few browsers that need their own handling.
 */
public enum EmbeddedBrowser {
    RAKUTEN,
    NONE;

    /**
     * Only the Rakuten build of the SDK is a known embedded browser; any developer key of another
     * build gets NONE.
     */
    public static EmbeddedBrowser getEmbeddedBrowser(String developerKey) {
        return FillrEnv.isRakuten() ? RAKUTEN : NONE;
    }
}
