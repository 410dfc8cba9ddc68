/*
 * Checks under Robolectric that the app's font, drawable and string, and a map library styleable,
 * all resolve through their generated R classes. It runs with a plain Application, so the app's
 * own startup takes no part. Each assertion requires a real loaded resource: a non-null font, a
 * drawable with positive intrinsic width, exact string text and the styleable's attribute count.
 */
package com.zalvatra.familymap

import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's own resources load through the R that aapt generated. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun fontDrawableStringAndStyleableResolve() {
        assertNotNull(ResourcesCompat.getFont(context, R.font.pretendard))
        val icon = ContextCompat.getDrawable(context, R.drawable.ic_cat_cafe)
        assertTrue(icon!!.intrinsicWidth > 0)
        assertEquals("완료", context.getString(R.string.complete_trip_action))
        assertEquals(2, com.naver.maps.map.R.styleable.NaverMapOutlinedTextView.size)
    }
}
