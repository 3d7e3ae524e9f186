/*
 * Holds fifteen composable lambdas. Each is built once, when the object is first used, and is then
 * handed out as the same instance, so a navigation graph that reads them on every composition gets
 * identical content objects instead of new lambdas each time. Each value wraps one of the numbered
 * singleton objects through composableLambdaInstance and is cast to the plain function type its
 * destination expects. Fourteen take an AnimatedContentScope and a NavBackStackEntry; lambda_10
 * takes only the entry.
 */
@file:Suppress("ktlint:standard:filename", "UNCHECKED_CAST")

package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4

// Shared composable lambdas for the destinations of MainActivity's navigation graph.
object ComposableSingletonsMainActivityKt {
  /**
   * composableLambdaInstance takes a group key, a tracked flag and the block to run. Here the key
   * is a fixed constant, tracked is false, and the block is ComposableSingletonsMainActivityKt1,
   * which draws ScreensScreen. The cast is unchecked, which the file-level suppression covers.
   */
  internal val lambda_1: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      2038891686,
      false,
      ComposableSingletonsMainActivityKt1,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Draws WelcomeScreen through ComposableSingletonsMainActivityKt8. All fifteen keys in this
   * object differ from one another.
   */
  internal val lambda_2: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      1436965213,
      false,
      ComposableSingletonsMainActivityKt8,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_3: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      -628114850,
      false,
      ComposableSingletonsMainActivityKt9,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Draws ProfileScreen through ComposableSingletonsMainActivityKt10 and ignores the back stack
   * entry.
   */
  internal val lambda_4: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      1601772383,
      false,
      ComposableSingletonsMainActivityKt10,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_5: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      -463307680,
      false,
      ComposableSingletonsMainActivityKt11,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Draws AboutScreen through ComposableSingletonsMainActivityKt12.
   */
  internal val lambda_6: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      1766579553,
      false,
      ComposableSingletonsMainActivityKt12,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_7: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      -298500510,
      false,
      ComposableSingletonsMainActivityKt13,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_8: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      1931386723,
      false,
      ComposableSingletonsMainActivityKt14,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_9: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      -133693340,
      false,
      ComposableSingletonsMainActivityKt15,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Unlike its neighbours, this lambda is typed Function3 with no AnimatedContentScope. That
   * matches ComposableSingletonsMainActivityKt2, which decodes a FullScreenDialogScreenDestination
   * from the entry before drawing FullScreenDialogScreen.
   */
  internal val lambda_10: Function3<NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      1641878409,
      false,
      ComposableSingletonsMainActivityKt2,
    ) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_11: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      479744715,
      false,
      ComposableSingletonsMainActivityKt3,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_12: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      1257726722,
      false,
      ComposableSingletonsMainActivityKt4,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * ComposableSingletonsMainActivityKt5 reads its SmsCheckScreenDestination from the entry, so
   * what this destination shows depends on the route arguments rather than being fixed.
   */
  internal val lambda_13: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      816243843,
      false,
      ComposableSingletonsMainActivityKt5,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_14: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      2040312386,
      false,
      ComposableSingletonsMainActivityKt6,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Draws BiometricScreen through ComposableSingletonsMainActivityKt7.
   */
  internal val lambda_15: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
    composableLambdaInstance(
      -1938255687,
      false,
      ComposableSingletonsMainActivityKt7,
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
}
