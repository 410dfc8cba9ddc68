/*
 * Maps map-surface and location problems to user-facing recovery text, with an optional action
 * label for the user's next step.
 */
package com.zalvatra.familymap.map

/**
 * Ready returns null because no message is needed; Loading has text but no action label, while
 * both failure states offer a retry label.
 */
internal fun mapSurfaceCopy(status: MapSurfaceStatus): RecoveryCopy? =
    when (status) {
        MapSurfaceStatus.Loading -> RecoveryCopy("지도를 준비하는 중이에요.")
        MapSurfaceStatus.Ready -> null
        MapSurfaceStatus.AuthFailed ->
            RecoveryCopy("지도 인증을 확인하지 못했어요.", actionLabel = "다시 시도")
        MapSurfaceStatus.Unavailable ->
            RecoveryCopy("지도를 불러오지 못했어요.", actionLabel = "다시 시도")
    }

/**
 * The result is never null, and every issue gets an action label.
 */
fun currentLocationCopy(issue: CurrentLocationIssue): RecoveryCopy =
    when (issue) {
        CurrentLocationIssue.PermissionDenied ->
            RecoveryCopy("현재 위치 권한이 필요해요.", actionLabel = "설정 열기")
        CurrentLocationIssue.ServicesDisabled ->
            RecoveryCopy("휴대폰의 위치 기능이 꺼져 있어요.", actionLabel = "위치 켜기")
        CurrentLocationIssue.LocationUnavailable ->
            RecoveryCopy("현재 위치를 찾지 못했어요.", actionLabel = "다시 시도")
    }
