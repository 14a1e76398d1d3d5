package com.syvato;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * The app's Application: hands the app's React Native package to the host, which creates its
 * native modules and view managers from it.
 */
public class MainApplication extends Application {

    public List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new AfterpayPackage(this));
    }
}
