package com.beldalio.scan.framework.util

/**
 * The host app that runs the scan.
 */
data class AppDetails(
    val appPackageName: String?,
    val appVersionName: String?
)
