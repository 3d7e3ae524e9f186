/*
 * Suspends while collecting the view model's sharedFlow, passing each emitted event to
 * ScreenEventsCollector.
 */
package cz.dorrovel.app.ui.request

suspend fun collectScreenEvents(viewModel: RequestViewModel) {
    viewModel.sharedFlow.collect(ScreenEventsCollector)
}
