/*
 * Shows CreatePinScreen for a navigation destination, giving it the route decoded from the back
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
internal object ComposableSingletonsMainActivityKt9 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  /**
   * The animation scope is accepted for the Function4 shape but never read, and each call decodes
   * the entry anew.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // Body for lambda_3. It decodes CreatePinScreenDestination from the entry, the same as
    // ComposableSingletonsMainActivityKt6 does for lambda_14.
    val route = entry.toRoute<CreatePinScreenDestination>()
    // The captured route goes to the screen, and the caller's Composer and changed flags pass
    // through unaltered.
    @Suppress("UNCHECKED_CAST")
    (@Composable { CreatePinScreen(route) } as (Composer, Int) -> Unit)(composer, changed)
  }
}
