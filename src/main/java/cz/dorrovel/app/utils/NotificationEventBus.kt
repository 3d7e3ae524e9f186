/*
 * Koin singleton that relays "notification received" signals as Unit values through a shared flow
 * to every collector of events.
 */
package cz.dorrovel.app.utils

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.koin.core.annotation.Single

@Single
class NotificationEventBus {
    /**
     * With no replay, a signal emitted while nothing collects is lost. The one extra slot lets
     * tryEmit succeed without suspending while one value waits for a slow collector.
     */
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = _events.asSharedFlow()

    fun notifyNotificationReceived() {
        // tryEmit never suspends, so this can be called from non-coroutine code. Its false result,
        // returned when the buffer is full, is ignored.
        _events.tryEmit(Unit)
    }
}
