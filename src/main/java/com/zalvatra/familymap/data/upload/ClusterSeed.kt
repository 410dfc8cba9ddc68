package com.zalvatra.familymap.data.upload

/** 방문 그룹 한 개(장소의 시드). */
data class ClusterSeed(
    val photoIds: List<String>,
    val centerLat: Double?,
    val centerLng: Double?,
    val visitDate: String,
    val visitTime: String,
)
