/*
 * Carries a rebuilt request for retrying after obtaining a new token.
 */
package cz.dorrovel.authlib

import io.ktor.client.request.HttpRequestBuilder

internal class RetryWithNewTokenException(val newRequest: HttpRequestBuilder) : Throwable()
