/*
 * Lists the four states the map surface can be in.
 */
package com.zalvatra.familymap.map

internal enum class MapSurfaceStatus { Loading, Ready, AuthFailed, Unavailable }
