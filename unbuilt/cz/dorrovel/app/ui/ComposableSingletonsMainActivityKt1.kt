/*
 * Renders ScreensScreen as navigation destination content, ignoring both the AnimatedContentScope
 * and the back stack entry it receives.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.screens.ScreensScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt1 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // Casting the @Composable lambda to its (Composer, Int) form lets it be called directly with
    // this call's composer and change bits.
    @Suppress("UNCHECKED_CAST")
    (@Composable { ScreensScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
