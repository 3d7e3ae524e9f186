/*
 * Encrypts and decrypts strings with an AES key kept in the Android Keystore under a fixed alias,
 * creating the key the first time it is needed. Each encrypt call puts the cipher's fresh IV in
 * front of the ciphertext and Base64-encodes both. Decrypt splits that same layout apart, so the
 * two methods must keep it in step.
 */
package cz.dorrovel.postauth

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import kotlin.text.Charsets

internal class LibCryptoManagerImpl : CipherManager {

    /**
     * The Android Keystore must be loaded, here with a null parameter, before any entry can be
     * read or generated.
     */
    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    private val keyAlias = "post_id_445fsd5f4sd5f4sd5f"

    /**
     * Requiring randomized encryption makes the keystore refuse an IV supplied by the caller when
     * encrypting, so encrypt has to read back the IV that the cipher chose itself.
     */
    fun createKey(): SecretKey {
        val keyGenParams = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(BLOCK_MODE)
            .setEncryptionPaddings(PADDING)
            .setUserAuthenticationRequired(false)
            .setRandomizedEncryptionRequired(true)
            .build()

        val keyGenerator = KeyGenerator.getInstance(AES_ALGORITHM)
        keyGenerator.init(keyGenParams)
        return keyGenerator.generateKey()
    }

    private fun getOrCreateKey(): SecretKey {
        // getEntry gives null when the alias is absent, and the safe cast also turns any entry
        // that is not a secret key into null; both cases lead to createKey.
        val secretKeyEntry = keyStore.getEntry(keyAlias, null) as? KeyStore.SecretKeyEntry
        return secretKeyEntry?.secretKey ?: createKey()
    }

    // Output is Base64(IV || ciphertext)
    override fun encrypt(inputText: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        // The IV is read after init, since the keystore picks a new random 16-byte IV on every
        // call and decrypt needs it back.
        val iv = cipher.iv
        val encryptedBytes = cipher.doFinal(inputText.toByteArray(Charsets.UTF_8))
        // For "hi" (2 bytes), PKCS7 pads to one 16-byte block, so combined is 16 + 16 = 32 bytes,
        // which encodes to 44 Base64 characters.
        val combined = ByteArray(iv.size + encryptedBytes.size)
        System.arraycopy(iv, 0, combined, 0, iv.size)
        System.arraycopy(encryptedBytes, 0, combined, iv.size, encryptedBytes.size)
        return Base64.encodeToString(combined, Base64.DEFAULT)
    }

    override fun decrypt(data: String): String {
        val combined = Base64.decode(data, Base64.DEFAULT)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV length is taken as the AES block size of 16 bytes, matching what encrypt put in
        // front; input shorter than that makes copyOfRange throw.
        val iv = combined.copyOfRange(0, cipher.blockSize)
        val encryptedBytes = combined.copyOfRange(cipher.blockSize, combined.size)
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), IvParameterSpec(iv))
        // doFinal may throw if the padding check fails, for example after the key was replaced or
        // the text was altered.
        val decryptedBytes = cipher.doFinal(encryptedBytes)
        return String(decryptedBytes, Charsets.UTF_8)
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"

        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val AES_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
        private const val PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7
    }

}
