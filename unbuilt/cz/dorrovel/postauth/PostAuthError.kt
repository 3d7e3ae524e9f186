package cz.dorrovel.postauth

/**
 * Represents errors that may occur during authentication operations.
 *
 * This sealed interface defines a hierarchy of typed errors for handling
 * authentication failures in a consistent way across the SDK.
 *
 * Each error type may optionally contain a human-readable message or reason
 * suitable for logging, debugging, or displaying user-facing messages.
 *
 *
 * All variants of [PostAuthError] may provide a [message] field, which is
 * suitable for logging or displaying messages to users.
 */
sealed interface PostAuthError: Error {
    /**
     * Low-level network errors that prevented communication with the API.
     */
    sealed class Network(
        open val code: Int? = null,
        open val title: String? = null,
        open val message: String? = null,
        open val displayCode: String? = null,
        open val displayTitle: String? = null,
        open val displayMessage: String? = null
    ) : PostAuthError {
        /**
         * The network request failed due to connectivity issues.
         */
        data object NoInternet : Network()

        /**
         * The request failed due to a server or client HTTP-level error (HTTP error).
         *
         * @param code HTTP status code
         */
        data class HttpError(
            override val code: Int? = null,
            override val title: String? = null,
            override val message: String? = null,
            override val displayCode: String? = null,
            override val displayTitle: String? = null,
            override val displayMessage: String? = null
        ) : Network()

        /**
         * Unauthorized error, usually due to invalid or expired tokens.
         */
        data class Unauthorize(
            override val code: Int? = null,
            override val title: String? = null,
            override val message: String? = null,
            override val displayCode: String? = null,
            override val displayTitle: String? = null,
            override val displayMessage: String? = null
        ) : Network()

        /**
         * The request was cancelled before it could complete.
         */
        data object CancelError : Network()

        /**
         * The server returned a response body that could not be parsed correctly.
         */
        data object ParseError : Network()

        /**
         * Unknown error that doesn't match any known error type.
         */
        data object Unknown : Network()
    }
}
