/*
 * Renders WelcomeScreen as destination content; the scope and entry parameters are accepted only
 * to fit the Function4 shape and are not read.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.welcome.WelcomeScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt8 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // The (Composer, Int) cast exposes the composable's runtime form, so it can be invoked with
    // the arguments passed in.
    @Suppress("UNCHECKED_CAST")
    (@Composable { WelcomeScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
