/*
 * Opens a route between two itinerary stops in the Naver Map app through its nmap URI scheme.
 * buildNaverRouteUri builds the query from coordinates, names and the caller's package id.
 * openNaverRoute tries the app first, then a market: link, then the web store page.
 */
package com.zalvatra.familymap.map

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalvatra.familymap.ui.model.UiItineraryStop
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

fun buildNaverRouteUri(
    mode: NaverRouteMode,
    start: UiItineraryStop,
    destination: UiItineraryStop,
    applicationId: String
): String {
    return buildString {
        append("nmap://route/")
        append(mode.path)
        append("?")
        // Locale.US and seven decimals keep a dot separator in every locale, so 37.5 becomes
        // "37.5000000".
        append("slat=").append(start.lat.coordinate())
        append("&slng=").append(start.lng.coordinate())
        append("&sname=").append(start.name.urlEncoded())
        append("&dlat=").append(destination.lat.coordinate())
        append("&dlng=").append(destination.lng.coordinate())
        append("&dname=").append(destination.name.urlEncoded())
        append("&appname=").append(applicationId.urlEncoded())
    }
}

fun openNaverRoute(
    context: Context,
    mode: NaverRouteMode,
    start: UiItineraryStop,
    destination: UiItineraryStop
) {
    val uri = Uri.parse(
        buildNaverRouteUri(
            mode = mode,
            start = start,
            destination = destination,
            applicationId = context.packageName
        )
    )
    // setPackage limits resolution to the Naver Map app, so ActivityNotFoundException means it is
    // not installed.
    val naverIntent = Intent(Intent.ACTION_VIEW, uri).setPackage(NAVER_MAP_PACKAGE)

    try {
        context.startActivity(naverIntent)
    } catch (_: ActivityNotFoundException) {
        val marketIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$NAVER_MAP_PACKAGE")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // If the market intent also fails, the web store intent is tried, and any failure from
        // that call reaches the caller.
        runCatching { context.startActivity(marketIntent) }
            .getOrElse {
                val webIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$NAVER_MAP_PACKAGE")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(webIntent)
            }
    }
}

private const val NAVER_MAP_PACKAGE = "com.nhn.android.nmap"

private fun String.urlEncoded(): String {
    // URLEncoder writes spaces as "+", so replacing them gives "%20", turning "Seoul Tower" into
    // "Seoul%20Tower".
    return URLEncoder.encode(this, StandardCharsets.UTF_8.toString())
        .replace("+", "%20")
}

private fun Double.coordinate(): String {
    return String.format(Locale.US, "%.7f", this)
}
