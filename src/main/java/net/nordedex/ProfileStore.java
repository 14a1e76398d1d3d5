package net.nordedex;

import android.content.Context;
import android.content.SharedPreferences;

import net.nordedex.schema.Schema;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The user's profile, one value per schema field name, kept in private shared preferences.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ProfileStore {
    public static final String PREFS_NAME = "net_nordedex_profile";

    @RootContext
    Context context;

    /**
     * Counts the schema's fields that hold a non-blank value in the profile.
     */
    public int getProfileDataCount(Schema schema) {
        SharedPreferences profile = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = 0;
        for (String fieldName : schema.getFieldNames()) {
            String value = profile.getString(fieldName, null);
            if (value != null && value.trim().length() > 0) {
                count++;
            }
        }
        return count;
    }
}
