/*
 * Shows NewDeviceScreen as a navigation destination body, handing only the caller's Composer and
 * changed flags to the screen.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.newDevice.NewDeviceScreen
import kotlin.Unit
import kotlin.jvm.functions.Function4

/**
 * Body for lambda_7. It shows NewDeviceScreen and reads no route arguments.
 */
@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt13 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  /**
   * The scope and entry are here only to match the Function4 shape the destination expects;
   * neither is read below.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    @Suppress("UNCHECKED_CAST")
    (@Composable { NewDeviceScreen() } as (Composer, Int) -> Unit)(composer, changed)
  }
}
