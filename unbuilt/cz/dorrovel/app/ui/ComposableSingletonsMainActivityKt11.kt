/*
 * Shows RequestScreen as a navigation destination body; of the four arguments, only the Composer
 * and the changed flags reach the screen.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.request.RequestScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

/**
 * Body for lambda_5. It shows RequestScreen without reading any route arguments from the entry.
 */
@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt11 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // The cast lets the no-argument composable be called with the caller's Composer and flags,
    // which pass through unchanged.
    @Suppress("UNCHECKED_CAST")
    (@Composable { RequestScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
