/*
 * Contract for turning strings into encrypted strings and back again.
 */
package cz.dorrovel.authlib

interface CipherManager {
    fun encrypt(inputText: String): String

    fun decrypt(data: String): String
}
