/*
 * Drives the gallery, trip archive and stats screens through MainActivity on data that seedFamily
 * places on the server. Months are derived from the current month in Seoul, so every expected
 * label follows the clock. The gallery test covers grouping by trip and by month and place, the
 * collage, stepping through the viewer, and deleting a photo. The archive test opens a trip's
 * detail and returns. The stats test reads rows of sibling texts through textsBeside, and
 * yearMonth and season build the labels the screens are expected to show.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.zalvatra.familymap.SeedPlace
import com.zalvatra.familymap.awaitText
import com.zalvatra.familymap.launchSignedIn
import com.zalvatra.familymap.seedTrip
import com.zalvatra.familymap.testApp
import java.time.YearMonth
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Jobs 10-13 through MainActivity, on what the family's server holds: a Jeju trip last month (two
 * nature places, four photos), a Busan trip and a photo-less Jeju trip five months before it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class GalleryTripsStatsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val repository get() = testApp.dataContainer.repository
    /**
     * A worked case: if this month is month 7, recent is month 6 and earlier is month 1 of the
     * same year.
     */
    private val thisMonth = YearMonth.now(ZoneId.of("Asia/Seoul"))
    private val recent = thisMonth.minusMonths(1)
    private val earlier = recent.minusMonths(5)

    /**
     * Three trips, four places, five photos (3 + 1 + 1), and two regions.
     */
    private fun seedFamily() {
        seedTrip(
            "제주 바다 여행", "제주", "$recent-01",
            SeedPlace("성산일출봉", 33.46, 126.94, "NATURE", photos = 3),
            SeedPlace("협재해수욕장", 33.39, 126.24, "NATURE", photos = 1),
        )
        // Both earlier trips fall in the same month, so that month's season has two of the three
        // trips.
        seedTrip("부산 시장 여행", "부산", "$earlier-10", SeedPlace("자갈치시장", 35.10, 129.03, "RESTAURANT", photos = 1))
        seedTrip("제주 숲 여행", "제주", "$earlier-20", SeedPlace("사려니숲길", 33.44, 126.62, "NATURE"))
    }

    @Test
    fun galleryGroupsByTripOrAllStepsThroughTheViewerAndDeletesAPhoto() {
        // seedFamily runs as the seed block before the activity starts.
        launchSignedIn(::seedFamily).use {
            compose.awaitText("갤러리")
            compose.onNodeWithText("갤러리").performClick()
            compose.awaitText("제주 바다 여행")

            // Job 10, by trip: one group a trip with photos, its count and month beside its title.
            compose.onNodeWithText("사진 5장").assertExists()
            // Combined matchers find the one node that merges both texts: the group's header.
            compose.onNode(hasText("제주 바다 여행") and hasText("4장 · ${yearMonth(recent)}")).assertExists()
            compose.onNode(hasText("부산 시장 여행") and hasText("1장 · ${yearMonth(earlier)}")).assertExists()
            // The photo-less trip gets no group.
            compose.onAllNodesWithText("제주 숲 여행").assertCountEquals(0)
            // The collage shows three of the Jeju trip's four photos, newest first; the third tile counts the rest.
            compose.onAllNodesWithContentDescription("협재해수욕장").assertCountEquals(1)
            // One tile of one place and two tiles of the other account for three of the four
            // photos, so one photo of the second place is left out.
            compose.onAllNodesWithContentDescription("성산일출봉").assertCountEquals(2)
            compose.onNodeWithText("+1").assertExists()

            // The viewer steps within the trip's photos: buttons and a swipe.
            compose.onNodeWithContentDescription("협재해수욕장").performClick()
            // The clicked tile opens the viewer at the first of four, so the viewer counts within
            // the trip.
            compose.awaitText("1 / 4")
            // Taken on the trip's first day in Seoul, whatever day it was in UTC.
            compose.onNodeWithText(recent.atDay(1).toString().replace('-', '.')).assertExists()
            compose.onNodeWithContentDescription("이전 사진").assertDoesNotExist()
            compose.onNodeWithContentDescription("다음 사진").performClick()
            compose.awaitText("2 / 4")
            compose.onNodeWithText("성산일출봉").assertExists()
            // Restricted to the dialog, because the collage behind it has nodes with the same
            // description.
            compose.onNode(hasContentDescription("성산일출봉") and hasAnyAncestor(isDialog())).performTouchInput { swipeLeft() }
            compose.awaitText("3 / 4")
            compose.onNodeWithContentDescription("이전 사진").performClick()
            compose.awaitText("2 / 4")
            compose.onNodeWithContentDescription("사진 닫기").performClick()
            compose.waitForIdle()
            compose.onNodeWithText("2 / 4").assertDoesNotExist()
            // The counted tile opens the first photo the collage leaves out: the last one.
            compose.onNodeWithText("+1").performClick()
            compose.awaitText("4 / 4")
            // The last photo has no next button, as the first has no previous one.
            compose.onNodeWithContentDescription("다음 사진").assertDoesNotExist()
            compose.onNodeWithContentDescription("사진 닫기").performClick()

            // All: one group a month and place, no trip titles.
            compose.onNodeWithText("전체").performClick()
            compose.awaitText("${season(recent)}, 성산일출봉")
            // The grouping by month and place puts the three photos of one place into a single
            // group.
            compose.onNodeWithText("3장 · ${yearMonth(recent)}").assertExists()
            compose.onNodeWithText("${season(recent)}, 협재해수욕장").assertExists()
            compose.onNodeWithText("${season(earlier)}, 자갈치시장").assertExists()
            // Two groups hold one photo each.
            compose.onAllNodesWithText("1장", substring = true).assertCountEquals(2)
            compose.onAllNodesWithText("제주 바다 여행").assertCountEquals(0)

            // Job 11: delete the Busan photo from its viewer.
            val jagalchi = repository.places().single { it.name == "자갈치시장" }.id
            compose.onNodeWithContentDescription("자갈치시장").performClick()
            compose.onNodeWithContentDescription("사진 삭제").performClick()
            compose.onNodeWithText("삭제").performClick()
            // The total drops from five to four.
            compose.awaitText("사진 4장")
            compose.onAllNodesWithContentDescription("자갈치시장").assertCountEquals(0)
            compose.onAllNodesWithText("${season(earlier)}, 자갈치시장").assertCountEquals(0)
            val photos = repository.photos()
            assertEquals(4, photos.size)
            assertTrue(photos.none { it.placeId == jagalchi })
        }
    }

    @Test
    fun tripArchiveFeaturesTheNewestTripAndOpensATripsDetail() {
        launchSignedIn(::seedFamily).use {
            compose.awaitText("일정")
            compose.onNodeWithText("일정").performClick()
            compose.awaitText("제주 바다 여행 기록 정리하기")
            compose.onNodeWithText("제주 바다 여행 기록 정리하기").performClick()
            // The header counts three trips and four places.
            compose.awaitText("3번의 여행 · 4곳의 기억")

            compose.onNode(hasText("최근 여행") and hasText("제주 바다 여행")).assertExists()
            // Each title appears once, so the featured newest trip is not listed a second time.
            compose.onAllNodesWithText("제주 바다 여행").assertCountEquals(1)
            compose.onAllNodesWithText("부산 시장 여행").assertCountEquals(1)
            compose.onAllNodesWithText("제주 숲 여행").assertCountEquals(1)

            compose.onNodeWithText("부산 시장 여행").performClick()
            compose.awaitText("자갈치시장")
            // The category label and the trip's first day, with dashes replaced by dots.
            compose.onNodeWithText("음식점 · ${"$earlier-10".replace('-', '.')}").assertExists()
            compose.onNodeWithText("부산").assertExists()
            compose.onNodeWithText("1곳").assertExists()
            compose.onNodeWithText("3번의 여행 · 4곳의 기억").assertDoesNotExist()
            compose.onNodeWithContentDescription("뒤로").performClick()
            compose.awaitText("3번의 여행 · 4곳의 기억")
            compose.onNodeWithText("자갈치시장").assertDoesNotExist()
        }
    }

    @Test
    fun statsShowCountsCategoriesTopPlaceAndMonthlyTrips() {
        launchSignedIn(::seedFamily).use {
            compose.awaitText("통계")
            compose.onNodeWithText("통계").performClick()
            compose.awaitText("우리의 발자취")

            // The start month is that of the earliest trips.
            compose.onNodeWithText("${earlier.year}년 ${earlier.monthValue}월부터 지금까지").assertExists()
            // Three trips, four places, five photos, and two regions.
            assertEquals(
                listOf("3", "여행", "4", "장소", "5", "사진", "지금까지 2개 지역을 함께 여행했어요"),
                textsBeside("장소"),
            )
            // Categories, most visited first; each bar reads its count of the largest.
            assertEquals(listOf("어디를 가장 많이 갔을까?", "자연", "3", "음식점", "1"), textsBeside("어디를 가장 많이 갔을까?"))
            // A bar's range runs to the largest count, 3, so the top category's bar is full and
            // the other reads 1 of 3.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(3f, 0f..3f, 2))).assertExists()
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..3f, 2))).assertExists()
            // No place has a rating (the server takes none), so the top place waits and names the top region.
            assertEquals(listOf("가족 최고 별점", "기록을 기다리는 중", "제주", "–"), textsBeside("가족 최고 별점"))
            // The last twelve months up to this one; two of the three trips fell in the earlier month's season.
            assertEquals(
                listOf("월별 여행 기록", "최근 1년") +
                    (11 downTo 0).map { thisMonth.minusMonths(it.toLong()).monthValue.toString() } +
                    "${season(earlier)}에 가장 많이 떠났어요",
                textsBeside("월별 여행 기록"),
            )
        }
    }

    /**
     * No zero padding: month 5 of a year gives "year.5".
     */
    private fun yearMonth(month: YearMonth) = "${month.year}.${month.monthValue}"

    /**
     * December, January and February fall to the else branch.
     */
    private fun season(month: YearMonth) = when (month.monthValue) {
        in 3..5 -> "봄"
        in 6..8 -> "여름"
        in 9..11 -> "가을"
        else -> "겨울"
    }

    /** The texts of the nodes that share a parent with the node showing [text], in order. */
    private fun textsBeside(text: String): List<String> =
        compose.onNodeWithText(text).onParent().onChildren().fetchSemanticsNodes()
            .mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
}
