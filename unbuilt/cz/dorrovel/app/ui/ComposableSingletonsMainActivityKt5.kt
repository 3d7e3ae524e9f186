/*
 * Turns a back stack entry into a SmsCheckScreenDestination and renders SmsCheckScreen with it,
 * leaving the AnimatedContentScope unused.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import cz.dorrovel.app.ui.smsCheck.SmsCheckScreen
import cz.dorrovel.app.ui.smsCheck.SmsCheckScreenDestination
import kotlin.Unit
import kotlin.jvm.functions.Function4

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt5 :
  Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // toRoute rebuilds the typed route from the entry's arguments on every invoke. The composable
    // lambda then captures this value, so SmsCheckScreen receives whatever the entry carried.
    val route = entry.toRoute<SmsCheckScreenDestination>()
    @Suppress("UNCHECKED_CAST")
    (@Composable { SmsCheckScreen(route) } as (Composer, Int) -> Unit)(composer, changed)
  }
}
