package com.zalvatra.familymap.data.upload

import java.time.Instant

/** 클러스터링에 넣을 사진 한 장의 최소 입력. */
data class ClusterPhoto(
    val id: String,
    val takenAt: Instant?,
    val gpsLat: Double?,
    val gpsLng: Double?,
)
