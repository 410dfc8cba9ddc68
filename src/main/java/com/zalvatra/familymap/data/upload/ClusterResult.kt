/*
 * Bundles the clustering output: seed groups, IDs of undated photos, and optional trip start and
 * end strings.
 */
package com.zalvatra.familymap.data.upload

data class ClusterResult(
    val clusters: List<ClusterSeed>,
    val undatedPhotoIds: List<String>,
    val tripStart: String?,
    val tripEnd: String?,
)
