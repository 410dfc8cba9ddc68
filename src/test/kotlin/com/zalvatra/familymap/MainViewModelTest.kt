package com.zalvatra.familymap

import androidx.test.core.app.ApplicationProvider
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val app: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startHost() {
        TestHost.start()
    }

    @Test
    fun unauthorizedRefreshClearsCookieAndShowsExpiry() {
        val viewModel = MainViewModel(app)
        viewModel.login(TestHost.PASSCODE)
        awaitMain { viewModel.state.value.isLoggedIn && !viewModel.state.value.isLoading }
        val cookieJar = app.dataContainer.cookieJar
        assertTrue(cookieJar.hasAuthCookie(BuildConfig.API_BASE_URL))

        // The server no longer knows the session the stored cookie names.
        val url = BuildConfig.API_BASE_URL.toHttpUrl()
        cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "fm_auth=forgotten; Path=/")!!))
        viewModel.refresh()
        awaitMain { !viewModel.state.value.isLoggedIn }

        assertEquals("로그인이 만료되었습니다. 패스코드를 다시 입력해 주세요.", viewModel.state.value.authMessage)
        assertFalse(cookieJar.hasAuthCookie(BuildConfig.API_BASE_URL))
    }
}
