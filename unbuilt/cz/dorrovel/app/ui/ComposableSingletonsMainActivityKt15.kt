/*
 * Shows PinScreen for a navigation destination, giving it the route decoded from the back stack
 * entry.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import cz.dorrovel.app.ui.pin.PinScreen
import cz.dorrovel.app.ui.pin.PinScreenDestination
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt15 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  /**
   * The animation scope is accepted but never read; only the entry, the Composer and the flags are
   * used.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // Body for lambda_9. The PinScreenDestination decoded here must be the route type this
    // destination was registered with.
    val route = entry.toRoute<PinScreenDestination>()
    // PinScreen gets the route through the captured lambda, while the Composer and changed flags
    // pass through untouched.
    @Suppress("UNCHECKED_CAST")
    (@Composable { PinScreen(route) } as (Composer, Int) -> Unit)(composer, changed)
  }
}
