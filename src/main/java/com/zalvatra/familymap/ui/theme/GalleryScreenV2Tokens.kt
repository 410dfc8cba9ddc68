package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 갤러리(Gallery) 화면 v2 디자인 토큰. 갤러리 화면 고유 값만 이 파일에 둔다.
 */
object GalleryScreenV2Tokens {
    // ── 구간 전환 세그먼트 ──
    val segmentHeight: Dp = 36.dp
    val segmentInset: Dp = 3.dp
    val segmentRadius: Dp = 18.dp          // height/2
    /**
     * The active pill sits segmentInset inside the track, so its radius is 18 − 3 = 15 and both
     * curves stay concentric. Change these values together.
     */
    val segmentActiveRadius: Dp = 15.dp

    // ── 콘텐츠 리듬 ──
    val contentGap: Dp = 16.dp
    val sectionGap: Dp = 18.dp
    val groupGap: Dp = 10.dp
    val groupHeaderHorizontal: Dp = 2.dp
    val groupHeaderIcon: Dp = 14.dp
    val groupHeaderInternalGap: Dp = 6.dp

    // ── 그리드/타일 ──
    val gridGap: Dp = 6.dp
    val tileRadius: Dp = 12.dp
    const val columns = 3
    const val maxRows = 2
    const val squareAspectRatio = 1f

    const val overflowOverlayAlpha = 0.42f

    val segmentHorizontal: Dp = 14.dp      // 세그먼트 pill 좌우 패딩

    // ── 뷰어 ──
    const val viewerChromeAlpha = 0.58f
    const val viewerCaptionAlpha = 0.78f
    const val viewerSecondaryTextAlpha = 0.72f
}
