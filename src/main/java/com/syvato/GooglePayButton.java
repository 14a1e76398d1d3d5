/*
 * Exposes a native view called GooglePayButton to React Native. The view is inflated from the
 * googlepay_button layout with no parent, so the layout's root params are not applied.
 */
package com.syvato;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class GooglePayButton extends SimpleViewManager<View> {

    public static final String REACT_CLASS = "GooglePayButton";

    @Override
    public View createViewInstance(ThemedReactContext context) {
        return LayoutInflater.from(context).inflate(R.layout.googlepay_button, null);
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
