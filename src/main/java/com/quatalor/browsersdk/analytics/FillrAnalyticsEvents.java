package com.quatalor.browsersdk.analytics;

/**
 * SDK events the autofill prompt reports.
 */
public enum FillrAnalyticsEvents {
    FillrToolbarEnabled,
    FillrToolbarDisabled,
    FillrFillResult
}
