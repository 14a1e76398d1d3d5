/*
 * Turns Datadog logging on and sets its level from the feature toggle manager's Datadog log level.
 * The constructor registers a toggle listener. Each toggle update either re-applies the level to a
 * running Datadog or attempts initialize, which does nothing while the level is 0. Once Datadog
 * reports initialized, a named Logger is built, tagged with the developer key and SDK version, and
 * wrapped in a DatadogLogger that is planted into Timber. The logger and tree fields are shared
 * between these steps, so setVerbosity only works after initialize has set the logger.
 */
package com.quatalor.browsersdk.datadog;

import android.content.Context;

import com.datadog.android.Datadog;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.log.Logger;
import com.datadog.android.privacy.TrackingConsent;
import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.utilities.Obfuscator;
import com.quatalor.featuretoggle.repository.FeatureToggleListener;

import timber.log.Timber;

public class DatadogManager {
    private final Context context;
    private final FeatureToggleManager featureToggleManager;
    private Logger logger;
    private static final String loggerName = "Fillr-Android";
    private static final String rumApplicationID = "YOUR_RUM_APPLICATION_ID";
    private Timber.Tree tree;
    private Fillr mFillr;
    // Client token, deobfuscated at runtime.
    private static final int[] obfuscatedDataDogClientToken = { 0 };
    public DatadogManager(Context context, Fillr fillr, FeatureToggleManager featureToggleManager){
        this.context = context;
        this.featureToggleManager = featureToggleManager;
        this.mFillr = fillr;
        setupListener();
    }

    /**
     * The listener runs on every toggle update. A level raised from 0 later can therefore start
     * Datadog, and any change after that just replaces the Timber tree with one at the new level.
     */
    private void setupListener(){
            if (this.featureToggleManager != null){
                this.featureToggleManager.setFeatureToggleListener(new FeatureToggleListener() {
                    @Override
                    public void onFeatureToggleUpdated() {
                        if (Datadog.isInitialized()){
                            setVerbosity(featureToggleManager.getDatadogLogLevel());
                        } else {
                            initialize();
                        }
                    }
                });
            }
        }

    public void initialize() {
        if (featureToggleManager.getDatadogLogLevel() == 0 || Datadog.isInitialized()) {
            // abort initialization if we don't need Datadog at all, or if already initialized
            return;
        }
        String token = new Obfuscator(String.format("%.10f", Math.PI)).deobfuscateString(obfuscatedDataDogClientToken);
        final Configuration configuration = new Configuration.Builder(true, false, false, false).
                build();
        final Credentials credentials = new Credentials(token, loggerName, "debug",
                rumApplicationID, loggerName);
        Datadog.initialize(this.context, credentials, configuration, TrackingConsent.GRANTED);
        // Initialization is checked again rather than assumed to have succeeded; if it failed, the
        // logger stays unset and no tree is planted.
        if (Datadog.isInitialized()){
            this.logger = new Logger.Builder().
                    setNetworkInfoEnabled(false).
                    setLogcatLogsEnabled(true).
                    setDatadogLogsEnabled(true).
                    setBundleWithTraceEnabled(false).
                    setLoggerName(loggerName).
                    build();
            addAttributes();
            setVerbosity(featureToggleManager.getDatadogLogLevel());
        }
    }

    /**
     * The previous tree is uprooted before the new one is planted, so repeated toggle updates
     * leave only one DatadogLogger in Timber; without this, each message would be sent once per
     * planted tree.
     */
    private void setVerbosity(int verbosity){
        Datadog.setVerbosity(verbosity);
        if (tree != null){
            Timber.uproot(tree);
            tree = null;
        }
        tree = new DatadogLogger(this.logger, verbosity);
        Timber.plant(tree);
    }

    private void addAttributes(){
        this.logger.addTag("fillr_devkey", mFillr.getDeveloperKey());
        this.logger.addTag("fillr_version", "8.8.11");
    }
}
