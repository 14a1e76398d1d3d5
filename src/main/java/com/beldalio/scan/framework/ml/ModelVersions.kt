package com.beldalio.scan.framework.ml

/**
 * The outcome of loading one ML model.
 */
data class ModelLoadDetails(
    val modelClass: String,
    val modelVersion: String,
    val modelFrameworkVersion: String,
    val success: Boolean
)

/**
 * The models loaded so far. This project bundles no ML models, so none are ever loaded.
 */
fun getLoadedModelVersions(): List<ModelLoadDetails> = emptyList()
