package cz.dorrovel.authlib

/**
 * Loading may carry data; it defaults to null.
 */
sealed interface Result<out D, out E : cz.dorrovel.authlib.Error> {
    data class Success<out D, out E : cz.dorrovel.authlib.Error>(val data: D) : Result<D, E>
    class Loading<out D, out E : cz.dorrovel.authlib.Error>(val data: D? = null) : Result<D, E>
    data class Error<out D, out E: cz.dorrovel.authlib.Error>(val error: E) : Result<D, E>
}
