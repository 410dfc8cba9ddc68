/*
 * Route modes for Naver Map, each carrying its URI path segment.
 */
package com.zalvatra.familymap.map

enum class NaverRouteMode(val path: String) {
    WALK("walk"),
    PUBLIC("public")
}
