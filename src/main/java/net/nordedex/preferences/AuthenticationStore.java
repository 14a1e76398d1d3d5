package net.nordedex.preferences;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Holds the user's PIN, stored encrypted in private shared preferences; null while none is set.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AuthenticationStore {
    public static final String PREFS_NAME = "net_nordedex_authentication";
    public static final String PREF_KEY_ENCRYPTED_PIN = "encrypted_pin";

    @RootContext
    Context context;

    public String getEncrptedPin() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_ENCRYPTED_PIN, null);
    }
}
