package com.quatalor.featuretoggle.repository;

public interface FeatureToggleListener {

    /**
     * Called on the main thread each time new toggles have been loaded.
     */
    void onFeatureToggleUpdated();
}
