/*
 * Immutable serializable login state whose defaults are an empty code, with next disabled and
 * nothing loading.
 */
package cz.dorrovel.app.ui.login

import kotlinx.serialization.Serializable

@Serializable
public data class LoginState(
    val code: String = "",
    val nextEnabled: Boolean = false,
    val isLoading: Boolean = false
)
