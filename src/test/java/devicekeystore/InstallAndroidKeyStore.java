package devicekeystore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Robolectric's process start: installs the device keystore before the app is set up, as the platform does. */
public class InstallAndroidKeyStore implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}
