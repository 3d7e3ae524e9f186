/*
 * Turns screen events from the view model into user feedback; only ConfirmRequest produces output,
 * a short toast shown through the application context.
 */
package cz.dorrovel.app.ui.request

import android.widget.Toast
import cz.dorrovel.app.appContext
import kotlinx.coroutines.flow.FlowCollector

internal object ScreenEventsCollector : FlowCollector<RequestViewModel.ScreenEvents> {
    override suspend fun emit(value: RequestViewModel.ScreenEvents) {
        when (value) {
            is RequestViewModel.ScreenEvents.ConfirmRequest -> {
                // isSuccessful picks which of the two fixed messages the toast shows.
                val message = if (value.isSuccessful)
                    "Požadavek úspěšně zpracován"
                else
                    "Požadavek se nepodařilo zpracovat"
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
            }

            RequestViewModel.ScreenEvents.ShowBottomSheet -> {
            }
        }
    }
}
