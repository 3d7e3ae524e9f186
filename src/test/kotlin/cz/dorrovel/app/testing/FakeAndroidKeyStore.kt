/*
 * Stands in for the platform's AndroidKeyStore provider, which Robolectric lacks, and
 * AppTestRunner registers it at the front of the provider list. A KeyGenerator for "AES"
 * initialised with a spec resolves to Generator. Generator reads the spec's key store alias, makes
 * a random 256-bit key and puts it in the shared companion map. A KeyStore named "AndroidKeyStore"
 * resolves to Store, which answers reads and deletes from that same map. The map is static, so a
 * key made through one generator stays visible to every Store instance.
 */
package cz.dorrovel.app.testing

import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Plays the device's AndroidKeyStore, which Robolectric lacks: AES keys made by
 * KeyGenerator("AES") with a KeyGenParameterSpec are kept under their alias in memory.
 */
class FakeAndroidKeyStore : Provider(NAME, "1.0", "AndroidKeyStore played in tests") {
    /**
     * Each put maps a service type and algorithm to the class that the JCA creates on getInstance.
     */
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        // The provider sits first in the list, so a KeyGenerator.getInstance("AES") call that
        // names no provider also resolves here.
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * Entries come only from Generator: every setter and store throws
     * UnsupportedOperationException, and no certificates exist, so chain, certificate and date
     * lookups return null.
     */
    class Store : KeyStoreSpi() {
        /**
         * Nothing is persisted, so loading with any parameter or stream does nothing and the map
         * stays as it is.
         */
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) {}
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * An unknown alias gives null rather than an entry; a known one is wrapped as a secret key
         * entry.
         */
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        /**
         * Every entry is a key entry, so containsAlias and isKeyEntry give the same answer.
         */
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        /**
         * Deleting an alias that is not present changes nothing.
         */
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = unsupported()
        private fun unsupported(): Nothing = throw UnsupportedOperationException()
    }

    /**
     * Only an init with a parameter spec sets an alias; the other inits leave it unchanged.
     */
    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * Reads the alias through the spec's public getKeystoreAlias method; a spec class without
         * that method makes the init throw. Other settings in the spec are ignored.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        }
        override fun engineGenerateKey(): SecretKey {
            // Always 32 random bytes, an AES-256 key, whatever key size was asked for.
            val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES")
            // With no alias the key is returned but not stored. A second key for the same alias
            // replaces the first.
            alias?.let { keys[it] = key }
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        /**
         * Synchronized, because the generator and the store may be used from different threads.
         */
        private val keys = Collections.synchronizedMap(mutableMapOf<String, SecretKey>())
    }
}
