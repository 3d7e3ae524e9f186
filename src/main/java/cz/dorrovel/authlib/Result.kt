/*
 * Models call outcomes as success, loading or typed error, and turns a Ktor response failure into
 * a network HTTP error by reading the error body, falling back to the status line.
 */
package cz.dorrovel.authlib

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json

sealed interface Result<out D, out E : cz.dorrovel.authlib.Error> {
    data class Success<out D, out E : cz.dorrovel.authlib.Error>(val data: D) : Result<D, E>
    class Loading<out D, out E : cz.dorrovel.authlib.Error>(val data: D? = null) : Result<D, E>
    data class Error<out D, out E: cz.dorrovel.authlib.Error>(val error: E) : Result<D, E>
}

private val json = Json { ignoreUnknownKeys = true }
suspend fun ResponseException.asError(): DataError.Network {
    // Any failure while reading or decoding the body falls back to a DTO built from the HTTP
    // status code and description; a decoded container may still hold a null error.
    val errorResponse = try{
        json.decodeFromString(ErrorResponseContainerDTO.serializer(),response.bodyAsText()).error
    }catch (e: Exception){
        println("XXXX ${e}")
        ErrorResponseDTO(response.status.value, response.status.description ?: "")
    }
    // Every field is copied null-safely, so a null error yields an HttpError with all fields null.
    return DataError.Network.HttpError(code =errorResponse?.code, title = errorResponse?.title, message = errorResponse?.message, displayCode = errorResponse?.displayCode, displayMessage = errorResponse?.displayMessage, displayTitle = errorResponse?.displayTitle)
}
