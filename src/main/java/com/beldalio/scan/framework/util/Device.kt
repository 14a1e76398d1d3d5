package com.beldalio.scan.framework.util

/**
 * The device that runs the scan.
 */
data class Device(
    val name: String?,
    val osVersion: Int,
    val platform: String
)
