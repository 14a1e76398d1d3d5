/*
 * Serializable app record for the payload, built from the framework's AppDetails by copying its
 * package name and version name.
 */
package com.beldalio.scan.framework.api.dto

import com.beldalio.scan.framework.util.AppDetails
import kotlinx.serialization.Serializable

@Serializable
data class AppInfo(
    val appPackageName: String?,
    val appVersionName: String?
) {
    companion object {
        fun fromAppDetails(appDetails: AppDetails) = AppInfo(
            appPackageName = appDetails.appPackageName,
            appVersionName = appDetails.appVersionName
        )
    }
}
