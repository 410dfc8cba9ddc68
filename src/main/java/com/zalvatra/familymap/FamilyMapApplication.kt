/*
 * Application entry point. It builds the shared data container lazily from the build-configured
 * API base URL, and on creation registers a Naver Map SDK auth-failure listener that reports
 * failures to NaverMapAuthMonitor.
 */
package com.zalvatra.familymap

import android.app.Application

import com.zalvatra.familymap.data.FamilyMapDataContainer
import com.zalvatra.familymap.data.FamilyMapDataFactory
import com.zalvatra.familymap.map.NaverMapAuthMonitor
import com.naver.maps.map.NaverMapSdk

class FamilyMapApplication : Application() {
    /**
     * Created on first access, for example when AssistantViewModel is constructed, and then reused
     * for the life of the process.
     */
    val dataContainer: FamilyMapDataContainer by lazy {
        FamilyMapDataFactory.create(
            context = this,
            baseUrl = BuildConfig.API_BASE_URL,
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Registered in onCreate so auth failures from any map shown later are reported.
        NaverMapSdk.getInstance(this).setOnAuthFailedListener(
            object : NaverMapSdk.OnAuthFailedListener {
                override fun onAuthFailed(exception: NaverMapSdk.AuthFailedException) {
                    NaverMapAuthMonitor.reportFailure()
                }
            },
        )
    }
}
