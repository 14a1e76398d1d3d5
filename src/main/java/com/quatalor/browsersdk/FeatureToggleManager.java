package com.quatalor.browsersdk;

import com.quatalor.featuretoggle.repository.FeatureToggleListener;

public interface FeatureToggleManager {

    void setFeatureToggleListener(FeatureToggleListener listener);

    /**
     * The android.util.Log priority from which logs go to Datadog; 0 turns Datadog off.
     */
    int getDatadogLogLevel();

    boolean isCartProductExtractionDisabled();

    boolean isUrlEnabled(String url);

    boolean isCartInformationExtractionDisabled(String url);

    boolean isCartInformationExtractionDisabledForDevKeyUrl(String url);
}
