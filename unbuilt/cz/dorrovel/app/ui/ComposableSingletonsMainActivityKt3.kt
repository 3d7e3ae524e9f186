/*
 * Shows WelcomeScreen as a navigation destination body, forwarding only the Composer and changed
 * flags.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.welcome.WelcomeScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

/**
 * Body for lambda_11. It shows WelcomeScreen without reading the entry, the same as
 * ComposableSingletonsMainActivityKt8.
 */
@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt3 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  /**
   * The scope and entry fit the Function4 shape but are unused, so WelcomeScreen looks the same
   * whatever route arguments the entry carries.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    @Suppress("UNCHECKED_CAST")
    (@Composable { WelcomeScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
