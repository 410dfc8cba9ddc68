/*
 * Gives every test and the launcher one stub family server per JVM plus the keystore setup,
 * through start(), which each test calls before it builds its data container. The object may be
 * loaded once per sandbox class loader, so its shared state lives in the JVM-wide System
 * properties. That state is a reset Runnable and the server's set of unavailable requests, both
 * JDK types, so code from any loader can cast them. resetServerData() and unavailable read those
 * properties, so start() must have run first.
 */
package com.zalvatra.familymap

import androidx.lifecycle.ViewModelProvider
import familymap.stubs.AndroidKeyStoreStandIn
import familymap.stubs.server.StubServer
import java.net.URI

/**
 * The host side of the tests: one stub family server per JVM on the port of
 * BuildConfig.API_BASE_URL (Surefire sets familymap.apiBaseUrl to a free port), and the device
 * keystore stand-in the app's cookie cipher needs.
 * Robolectric loads this object once per sandbox class loader, so the "started" mark is kept in
 * the JVM-wide system properties, not in a field.
 */
object TestHost {
    /** The passcode the stub server accepts. */
    const val PASSCODE = "2468"

    /**
     * A Runnable is stored rather than the server, so the cast in resetServerData works from any
     * class loader, Runnable being a JDK type.
     */
    private const val SERVER_KEY = "familymap.stubServer.reset"
    private const val UNAVAILABLE_KEY = "familymap.stubServer.unavailable"

    /**
     * Installs the keystore stand-in and starts the server unless this JVM already runs it;
     * returns the base URL the app uses. Call it before the app's data container is built.
     */
    fun start(): String {
        AndroidKeyStoreStandIn.install()
        // AndroidViewModelFactory keeps the first Application it is given, but every Robolectric
        // test has its own: forget it, so view models get this test's application and container.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        val properties = System.getProperties()
        // Locking the properties object makes the check and the start one step, so two threads
        // cannot both start a server on the same port.
        synchronized(properties) {
            if (properties[SERVER_KEY] == null) {
                val server = StubServer(URI(BuildConfig.API_BASE_URL).port, PASSCODE, streamDelayMs = 5).start()
                properties[SERVER_KEY] = Runnable { server.store.reset() }
                properties[UNAVAILABLE_KEY] = server.unavailable
            }
        }
        return BuildConfig.API_BASE_URL
    }

    /** Requests ("GET api/photos") the server answers 503 for until they are removed again. */
    @Suppress("UNCHECKED_CAST")
    val unavailable: MutableSet<String> get() = System.getProperties()[UNAVAILABLE_KEY] as MutableSet<String>

    /** Empties the server's trips, places, photos and itineraries; sign-ins stay valid. */
    fun resetServerData() {
        // start() runs first so the properties exist even when no test has called it yet.
        start()
        (System.getProperties()[SERVER_KEY] as Runnable).run()
        unavailable.clear()
    }
}
