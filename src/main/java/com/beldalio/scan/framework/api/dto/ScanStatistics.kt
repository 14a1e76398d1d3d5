package com.beldalio.scan.framework.api.dto

import kotlinx.serialization.Serializable

/**
 * Statistics of the scan framework sent with a payload.
 */
@Serializable
class ScanStatistics {
    companion object {
        fun fromStats() = ScanStatistics()
    }
}
