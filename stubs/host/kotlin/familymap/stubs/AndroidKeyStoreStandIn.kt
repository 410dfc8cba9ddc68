// Stand-in for the device keystore: Robolectric has no "AndroidKeyStore" provider, so this plain
// java.security.Provider registers a KeyStore "AndroidKeyStore" and a KeyGenerator "AES" for it.
// Keys are ordinary AES keys kept in memory for the JVM's life (nothing leaves the process and
// nothing is hardware-backed). Call AndroidKeyStoreStandIn.install() before the app's
// AndroidKeystoreCookieCipher runs.
package familymap.stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

object AndroidKeyStoreStandIn {
    const val NAME = "AndroidKeyStore"

    /** Adds the provider once per JVM; later calls (from any Robolectric sandbox) do nothing. */
    @Synchronized
    fun install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(StandInProvider())
    }
}

private class StandInProvider : Provider(AndroidKeyStoreStandIn.NAME, "1.0", "device keystore stand-in") {
    // Lives in the registered provider instance, so every sandbox sees the same keys.
    private val secretKeys = ConcurrentHashMap<String, SecretKey>()

    init {
        putService(SpiService("KeyStore", AndroidKeyStoreStandIn.NAME) { StandInKeyStore(secretKeys) })
        putService(SpiService("KeyGenerator", "AES") { StandInAesKeyGenerator(secretKeys) })
    }

    private inner class SpiService(type: String, algorithm: String, private val create: () -> Any) :
        Provider.Service(this@StandInProvider, type, algorithm, "familymap.stubs.$type", null, null) {
        override fun newInstance(constructorParameter: Any?): Any = create()
    }
}

private class StandInKeyStore(private val keys: ConcurrentHashMap<String, SecretKey>) : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineSize(): Int = keys.size
    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String): Boolean = false
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    /**
     * Creation dates are always null here, while the Android keystore reports one for each entry
     * it holds.
     */
    override fun engineGetCreationDate(alias: String): Date? = null
    /**
     * Importing a key always throws here; the Android keystore accepts imported secret keys
     * through setEntry with KeyProtection.
     */
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException("keys are made by the KeyGenerator")
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException("keys are made by the KeyGenerator")
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw UnsupportedOperationException("no certificates")
    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("the keys stay in memory")
}

/** Takes a KeyGenParameterSpec; read by reflection, as it may come from another sandbox's loader. */
private class StandInAesKeyGenerator(private val keys: ConcurrentHashMap<String, SecretKey>) : KeyGeneratorSpi() {
    private var alias: String? = null
    private var keySize = 256

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 }?.let { keySize = it }
    }

    override fun engineInit(random: SecureRandom?) =
        throw UnsupportedOperationException("init with a KeyGenParameterSpec")

    override fun engineInit(keysize: Int, random: SecureRandom?) =
        throw UnsupportedOperationException("init with a KeyGenParameterSpec")

    override fun engineGenerateKey(): SecretKey {
        val keyAlias = checkNotNull(alias) { "KeyGenerator not initialised" }
        // The key is an ordinary AES key whose getEncoded returns its bytes; keys from the Android
        // keystore give null there, as their material never leaves it.
        val key = KeyGenerator.getInstance("AES").apply { init(keySize) }.generateKey()
        keys[keyAlias] = key
        return key
    }
}
