package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 갤러리(Gallery) 화면 v2 디자인 토큰. 갤러리 화면 고유 값만 이 파일에 둔다.
 */
object GalleryScreenV2Tokens {
    // ── 구간 전환 세그먼트 ──
    val SegmentHeight: Dp = 36.dp
    val SegmentInset: Dp = 3.dp
    val SegmentRadius: Dp = 18.dp          // height/2
    /**
     * The active pill sits SegmentInset inside the track, so its radius is 18 − 3 = 15 and both
     * curves stay concentric. Change these values together.
     */
    val SegmentActiveRadius: Dp = 15.dp

    // ── 콘텐츠 리듬 ──
    val ContentGap: Dp = 16.dp
    val SectionGap: Dp = 18.dp
    val GroupGap: Dp = 10.dp
    val GroupHeaderHorizontal: Dp = 2.dp
    val GroupHeaderIcon: Dp = 14.dp
    val GroupHeaderInternalGap: Dp = 6.dp

    // ── 그리드/타일 ──
    val GridGap: Dp = 6.dp
    val TileRadius: Dp = 12.dp
    const val Columns = 3
    const val MaxRows = 2
    const val SquareAspectRatio = 1f

    const val OverflowOverlayAlpha = 0.42f

    val SegmentHorizontal: Dp = 14.dp      // 세그먼트 pill 좌우 패딩

    // ── 뷰어 ──
    const val ViewerChromeAlpha = 0.58f
    const val ViewerCaptionAlpha = 0.78f
    const val ViewerSecondaryTextAlpha = 0.72f
}
