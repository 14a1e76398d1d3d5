/*
 * Registers this library's native parts with React Native: two view managers and a list of native
 * modules, each built for the given ReactApplicationContext. The Application passed to the
 * constructor is kept only so AmplitudeHelper can receive it, so the host app must build this
 * package with its Application.
 */
package com.syvato;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AfterpayPackage implements ReactPackage {

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    private Application mApplication = null;

    public AfterpayPackage(Application application) {
        mApplication = application;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
            new GooglePayButton(),
            new FillrWebViewManager()
        );
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds fresh module instances, and JavaScript finds each one by the name its
        // getName returns.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new DeviceInfoHelper(reactContext));
        modules.add(new ZendeskNative(reactContext));
        modules.add(new ReactViewEvent(reactContext));
        modules.add(new AmplitudeHelper(reactContext, mApplication));
        modules.add(new ThreatmetrixHelper(reactContext));
        modules.add(new AfterpayCardHelper(reactContext));
        modules.add(new SeonHelper(reactContext));
        modules.add(new ShieldHelper(reactContext));

        modules.add(new SamsungPayModule(reactContext));
        modules.add(new EncryptionModule(reactContext));
        modules.add(new BadgeHelper(reactContext));

        return modules;
    }
}
