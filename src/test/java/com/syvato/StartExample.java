/*
 * Plays the React Native host's part: startHost builds a resumed ReactApplicationContext on
 * MainActivity. It then fills the two maps with every native module and view manager from the
 * packages MainApplication returns. call invokes a module's @ReactMethod by name via reflection
 * and appends a printing promise when the method takes one more argument than given. The start
 * test creates each view and calls a few module methods, printing how each settles. startHost must
 * run before the maps are read; AfterpayPackageTest relies on this order.
 */
package com.syvato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The React Native host's part, and no more: starts MainActivity, builds a ReactApplicationContext on it, creates every
 * native module and view manager of the packages MainApplication hands over, and calls module methods by name as JS
 * would, printing what each promise or event receives. Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Keyed by getName() in registration order; a later entry with the same name replaces the
     * earlier one's value but keeps its position.
     */
    final Map<String, NativeModule> modules = new LinkedHashMap<>();
    final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    ReactApplicationContext startHost() {
        // The autofill SDK's servers can't be had: point its clients at this machine (nothing listens on port 9).
        System.setProperty("fillr.api.host", "https://127.0.0.1:9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        // View events print to standard output instead of reaching JS.
        context.registerJSModule(RCTEventEmitter.class,
                (tag, name, event) -> System.out.println("event " + name + " from view " + tag + ": " + event));
        for (ReactPackage reactPackage : ((MainApplication) activity.getApplication()).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        return context;
    }

    /** Calls the module's @ReactMethod of that name; a trailing Promise argument prints how it settles. */
    static void call(NativeModule module, String methodName, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included; the first one whose name
        // matches and that carries @ReactMethod is used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Object[] all = args;
                // If the method has exactly one more parameter than was passed, a printing promise
                // is added as the last argument. For example, generateKey("hub-key") on a
                // two-parameter method becomes ("hub-key", promise). Argument types are not
                // checked, so a mismatch fails inside invoke.
                if (method.getParameterCount() == args.length + 1) {
                    all = java.util.Arrays.copyOf(args, args.length + 1);
                    all[args.length] = printing(module.getName() + "." + methodName);
                }
                method.invoke(module, all);
                // Idles the main looper so work the method posted there, such as settling the
                // promise, runs before call returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no public @ReactMethod has that name.
        throw new NoSuchMethodException(methodName);
    }

    static Promise printing(String call) {
        return new Promise() {
            @Override public void resolve(Object value) { System.out.println(call + " resolved: " + value); }
            @Override public void reject(String code, String message) { System.out.println(call + " rejected: " + code + " " + message); }
            // String.valueOf prints "null" for a null throwable instead of throwing.
            @Override public void reject(String code, Throwable throwable) { reject(code, String.valueOf(throwable)); }
        };
    }

    @Test
    public void start() throws Exception {
        ReactApplicationContext context = startHost();
        System.out.println("native modules: " + modules.keySet());
        System.out.println("view managers: " + viewManagers.keySet());
        for (ViewManager manager : viewManagers.values()) {
            // Each manager creates its view on the host's current activity, the MainActivity
            // resumed in startHost.
            View view = manager.createView(new ThemedReactContext(context, context.getCurrentActivity()));
            System.out.println(manager.getName() + " created " + view.getClass().getSimpleName());
        }

        call(modules.get("BadgeHelper"), "setBadgeCount", 3);
        call(modules.get("EncryptionModule"), "generateKey", "hub-key");
        call(modules.get("AfterpayCardHelper"), "getStableHardwareId");
        call(modules.get("AfterpayCardHelper"), "getDefaultNFCPaymentMethod");
        Map<String, Object> zendesk = new HashMap<>();
        // The path is relative to the working directory, so the run must start where the stubs
        // folder lives.
        zendesk.put("zendeskUrl", new File("stubs/zendesk/help_center.json").toURI().toString());
        zendesk.put("appId", "app");
        zendesk.put("clientId", "client");
        call(modules.get("ZendeskNative"), "initialize", Arguments.makeNativeMap(zendesk));
        call(modules.get("ZendeskNative"), "getAllSections");
        call(modules.get("ZendeskNative"), "searchArticles", "payment");
    }
}
