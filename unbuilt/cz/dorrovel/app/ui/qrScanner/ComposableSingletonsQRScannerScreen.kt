package cz.dorrovel.app.ui.qrScanner

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the screen's non-capturing composable lambda as a single shared instance.
object `ComposableSingletons$QRScannerScreenKt` {
    /**
     * The cast is unchecked; the lambda ignores both its Composer and Int arguments and emits
     * nothing.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        695970625,
        false
    ) { _: Composer, _: Int -> } as Function2<Composer, Int, Unit>
}
