/*
 * Renders BiometricScreen as destination content, taking no input from the animation scope or the
 * back stack entry.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.biometric.BiometricScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt7 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // Invoking the cast lambda with the received composer and changed bits runs BiometricScreen
    // within the caller's composition.
    @Suppress("UNCHECKED_CAST")
    (@Composable { BiometricScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
