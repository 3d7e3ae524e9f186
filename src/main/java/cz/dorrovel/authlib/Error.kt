/*
 * Sealed, memberless error root whose implementations must live in this module and package.
 */
package cz.dorrovel.authlib

sealed interface Error {
}
