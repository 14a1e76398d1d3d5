package com.quatalor.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for the SDK's screens: an action bar activity (content laid out below the bar) that knows
 * whether it is in the foreground, so dialogs such as the tour are shown only then.
 */
public class BaseActionbarActivity extends AppCompatActivity {
    private boolean active = false;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public boolean isActive() {
        return active;
    }
}
