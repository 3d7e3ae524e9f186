/*
 * Shows CreatePinScreen for a navigation destination, passing it the route decoded from the back
 * stack entry.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import cz.dorrovel.app.ui.createPin.CreatePinScreen
import cz.dorrovel.app.ui.createPin.CreatePinScreenDestination
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt6 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  /**
   * Only the entry, the Composer and the flags are used; the animation scope is not read, and
   * decoding repeats on each composition.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // Decodes CreatePinScreenDestination for lambda_14. ComposableSingletonsMainActivityKt9 does
    // the same for lambda_3, so keep the two in step.
    val route = entry.toRoute<CreatePinScreenDestination>()
    // The route reaches the screen through the captured lambda, and the Composer and flags are
    // forwarded unchanged.
    @Suppress("UNCHECKED_CAST")
    (@Composable { CreatePinScreen(route) } as (Composer, Int) -> Unit)(composer, changed)
  }
}
