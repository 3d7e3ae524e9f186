/*
 * Shows QRScannerScreen for a navigation destination, passing it the route decoded from the back
 * stack entry.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import cz.dorrovel.app.ui.qrScanner.QRScannerScreen
import cz.dorrovel.app.ui.qrScanner.QRScannerScreenDestination
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt14 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  /**
   * This runs on each composition of the destination, so the route is decoded afresh every time;
   * the animation scope is never read.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // Decodes the entry's arguments into QRScannerScreenDestination, so the destination behind
    // lambda_8 must be registered with that route type.
    val route =
      entry.toRoute<QRScannerScreenDestination>()
    // The lambda captures the decoded route and then receives the caller's Composer and flags
    // unchanged.
    @Suppress("UNCHECKED_CAST")
    (@Composable { QRScannerScreen(route) } as (Composer, Int) -> Unit)(composer, changed)
  }
}
