/*
 * Renders AboutScreen for a navigation destination; it takes no input from the back stack entry,
 * so every visit draws the same screen.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.About.AboutScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt12 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // The cast gives the lambda its runtime (Composer, Int) signature, so the received composer
    // and changed flags can be passed on.
    @Suppress("UNCHECKED_CAST")
    (@Composable { AboutScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
