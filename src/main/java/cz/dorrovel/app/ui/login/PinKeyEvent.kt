/*
 * Keypad actions handled by LoginViewModel.onEvent: add carries one key, and inputAll carries a
 * whole code.
 */
package cz.dorrovel.app.ui.login

sealed class PinKeyEvent() {
    data class add(val key: String) : PinKeyEvent()
    class remove() : PinKeyEvent()
    class addAll() : PinKeyEvent()
    class removeAll() : PinKeyEvent()
    class next() : PinKeyEvent()
    class inputAll(val code: String) : PinKeyEvent()
}
