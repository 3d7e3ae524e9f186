/*
 * Pairs a parsed server error body with its originating HTTP response.
 */
package cz.dorrovel.authlib

import io.ktor.client.statement.HttpResponse

internal class ServerException(val error: ErrorResponseDTO, val response: HttpResponse) : Exception()
