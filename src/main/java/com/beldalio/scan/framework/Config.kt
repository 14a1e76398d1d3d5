package com.beldalio.scan.framework

import kotlinx.serialization.json.Json

object Config {
    /**
     * The JSON format payloads are written in.
     */
    val json: Json = Json
}
