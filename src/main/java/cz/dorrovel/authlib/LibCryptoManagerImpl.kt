/*
 * Encrypts and decrypts strings with a single AES key in CBC mode with PKCS7 padding, found by a
 * fixed alias. Both encrypt and decrypt get the key through getOrCreateKey, which calls createKey
 * when no entry exists under that alias. Encrypt returns Base64 of the IV followed by the
 * ciphertext, and decrypt splits that same layout apart, so its input must come from encrypt with
 * the same key.
 */
package cz.dorrovel.authlib

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class LibCryptoManagerImpl: CipherManager {
    /**
     * The keystore must be loaded before getEntry can be called; the null argument loads it with
     * no parameters.
     */
    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
        load(null)
    }
    private val keyAlias = "post_id_445fsd5f4sd5f4sd5f"

    fun createKey(): SecretKey {
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(BLOCK_MODE)
            .setEncryptionPaddings(PADDING)
            .setUserAuthenticationRequired(false)
            .setRandomizedEncryptionRequired(true)
            .build()

        val keyGenerator = KeyGenerator.getInstance(AES_ALGORITHM)
        keyGenerator.init(keyGenParameterSpec)
        return keyGenerator.generateKey()
    }

    private fun getOrCreateKey(): SecretKey {
        val existingKey =
            (keyStore.getEntry(keyAlias, null) as? KeyStore.SecretKeyEntry)?.secretKey
        return existingKey ?: createKey()
    }

    override fun encrypt(inputText: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here, so the cipher makes a random one because the key requires
        // randomized encryption; that IV is then read back from cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val encryptedBytes = cipher.doFinal(inputText.toByteArray(Charsets.UTF_8))
        val iv = cipher.iv
        // Prepend IV to the encrypted bytes
        val ivAndEncryptedBytes = ByteArray(iv.size + encryptedBytes.size)
        System.arraycopy(iv, 0, ivAndEncryptedBytes, 0, iv.size)
        System.arraycopy(encryptedBytes, 0, ivAndEncryptedBytes, iv.size, encryptedBytes.size)

        return Base64.encodeToString(ivAndEncryptedBytes, Base64.DEFAULT)
    }

    override fun decrypt(data: String): String {
        val encryptedData = Base64.decode(data, Base64.DEFAULT)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The AES block size is 16 bytes, which matches the CBC IV that encrypt put in front. For
        // example, a 5-byte text pads to 16 ciphertext bytes, so 32 bytes are decoded and split
        // into 16 and 16.
        val ivSize: Int = cipher.blockSize
        val iv: ByteArray = encryptedData.copyOfRange(0, ivSize)
        val encryptedBytes: ByteArray = encryptedData.copyOfRange(ivSize, encryptedData.size)

        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), IvParameterSpec(iv))

        val decryptedBytes = cipher.doFinal(encryptedBytes)
        return String(decryptedBytes, Charsets.UTF_8)
    }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val AES_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
        private const val PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7
        private const val TRANSFORMATION = "$AES_ALGORITHM/$BLOCK_MODE/$PADDING"
    }
}
