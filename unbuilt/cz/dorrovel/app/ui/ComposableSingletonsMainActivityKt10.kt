/*
 * Renders ProfileScreen as destination content; neither the animation scope nor the back stack
 * entry affects what is drawn.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.profile.ProfileScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt10 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // The composer and changed bits pass straight through, so ProfileScreen composes in the
    // caller's composition.
    @Suppress("UNCHECKED_CAST")
    (@Composable { ProfileScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
