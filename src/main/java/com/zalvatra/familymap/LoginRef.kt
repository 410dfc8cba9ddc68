package com.zalvatra.familymap

/**
 * Passes the string unchanged to login; no trimming or empty check.
 */
class LoginRef(private val receiver: MainViewModel): (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.login(p1)
    }
}
