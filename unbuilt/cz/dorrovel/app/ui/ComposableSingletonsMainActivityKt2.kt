/*
 * Decodes a FullScreenDialogScreenDestination from the back stack entry and renders
 * FullScreenDialogScreen with it; unlike the other content objects, it takes no
 * AnimatedContentScope.
 */
package cz.dorrovel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreen
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreenDestination
import kotlin.Unit
import kotlin.jvm.functions.Function3

@Suppress("functionName")
internal object ComposableSingletonsMainActivityKt2 :
  Function3<NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int,
  ) {
    // The route is decoded on each invoke, before the screen is composed, so the lambda below
    // captures a ready typed value.
    val route = entry.toRoute<FullScreenDialogScreenDestination>()
    @Suppress("UNCHECKED_CAST")
    (@Composable { FullScreenDialogScreen(route) } as (Composer, Int) -> Unit)(composer, changed)
  }
}
