/*
 * Models data-layer failures as a sealed hierarchy under Error, so a when over DataError can be
 * exhaustive; network failures split into HTTP, unauthorized, parse, cancel, no-internet and
 * unknown cases.
 */
package cz.dorrovel.authlib

sealed interface DataError : Error {
    /**
     * Every field defaults to null, and only HttpError and Unauthorize override them, so the data
     * objects always report null.
     */
    sealed class Network(
        open val code: Int? = null,
        open val title: String? = null,
        open val message: String? = null,
        open val displayCode: String? = null,
        open val displayTitle: String? = null,
        open val displayMessage: String? = null,
    ) : DataError {

        data class HttpError(
            override val code: Int? = null,
            override val title: String? = null,
            override val message: String? = null,
            override val displayCode: String? = null,
            override val displayTitle: String? = null,
            override val displayMessage: String? = null,
        ) : Network()

        data object ParseError : Network()

        data object Unknown : Network()

        data object CancelError : Network()

        data object NoInternet : Network()

        /**
         * Has the same six fields as HttpError but is a distinct type, so callers can match it
         * separately.
         */
        data class Unauthorize(
            override val code: Int? = null,
            override val title: String? = null,
            override val message: String? = null,
            override val displayCode: String? = null,
            override val displayTitle: String? = null,
            override val displayMessage: String? = null,
        ) : Network()
    }
}
