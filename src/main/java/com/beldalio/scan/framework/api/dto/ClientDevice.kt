/*
 * Serializable device record for the payload, built from Device by copying its name, OS version
 * and platform unchanged.
 */
package com.beldalio.scan.framework.api.dto

import com.beldalio.scan.framework.util.Device
import kotlinx.serialization.Serializable

@Serializable
data class ClientDevice(
    val deviceName: String?,
    val osVersion: Int,
    val platform: String
) {
    companion object {
        fun fromDevice(device: Device) = ClientDevice(
            deviceName = device.name,
            osVersion = device.osVersion,
            platform = device.platform
        )
    }
}
