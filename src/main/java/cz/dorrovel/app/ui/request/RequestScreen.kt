/*
 * Builds the Compose UI for a screen of pending requests, backed by a RequestViewModel whose
 * requestState feeds a top app bar body and a loading bar. Fetching is switched by events sent to
 * the model: StartFetchRequest and StopFetchRequest follow the lifecycle owner and the screen's
 * disposal. Meanwhile a shown RequestRow and its bottom sheet call pause and resume callbacks as
 * the sheet expands, hides or leaves composition. A QR string left under the "qr" key of the
 * current back-stack entry is taken out and handed on, and RequestInfo lays out label/value pairs
 * whose labels grow to a shared minimum width.
 */
package cz.dorrovel.app.ui.request

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.composables.LoadingBar
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.composables.SecureContent
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.theme.ColorPrimary
import cz.dorrovel.app.ui.theme.OpenSansFontFamily
import cz.dorrovel.app.ui.theme.RowBackground
import cz.dorrovel.app.ui.theme.TextLight
import cz.dorrovel.app.utils.formatInstantToDateTimeString
import cz.dorrovel.authlib.PendingRequestDTO
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Root composable of the screen; the default argument resolves the model through Koin, and
 * everything is drawn inside SecureContent.
 */
@Composable
fun RequestScreen(model: RequestViewModel = koinViewModel()) {
    SecureContent {
        val navigateTo = LocalNavController.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
        // state stops updating in the background.
        val state by model.requestState.collectAsStateWithLifecycle()

        // remove rather than get consumes the value: the first composition after returning with a
        // result sees the string, later recompositions see null.
        val qrResult = navigateTo.currentBackStackEntry
            ?.savedStateHandle
            ?.remove<String>("qr")

        // Keyed on qrResult, so the effect restarts whenever the key changes, including the change
        // back to null on the next recomposition, and resolveRequestQr is called for each value.
        LaunchedEffect(qrResult) {
            resolveRequestQr(qrResult, model)
        }

        // The toasts that tell how an answer ended.
        LaunchedEffect(true) {
            // Keyed on a constant, so collection starts once when the screen enters composition
            // and is cancelled when it leaves.
            collectScreenEvents(model)
        }

        LaunchedEffect(true) {
            // Sends an initial start as soon as the screen is composed, independent of lifecycle
            // events.
            model.onEvent(RequestScreenEvent.StartFetchRequest)
        }

        // Fetching follows the lifecycle: runs while resumed, stops when paused
        DisposableEffect(lifecycleOwner) {
            // addObserver replays events up to the owner's current state, so on an already resumed
            // owner ON_RESUME arrives at once and StartFetchRequest is also sent from here.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    model.onEvent(RequestScreenEvent.StartFetchRequest)
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    model.onEvent(RequestScreenEvent.StopFetchRequest)
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Stops fetching before detaching the observer, so leaving the screen or a new
            // lifecycleOwner key ends fetching even without an ON_PAUSE.
            onDispose {
                model.onEvent(RequestScreenEvent.StopFetchRequest)
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        PostIdTopAppBar(
            false,
            ImageVector.vectorResource(R.drawable.requests),
            "Požadavky",
            "Požadavky",
            null,
            null,
            true
        ) {
            // The body receives the collected state together with the model and the navigation
            // controller.
            RequestScreenBody(state, model, navigateTo)
        }

        // Composed only while state.isLoading is true; it is emitted after the app bar.
        if (state.isLoading) {
            LoadingBar()
        }
    }
}

/**
 * A null label drops both the small caption and its 4dp gap, leaving only the main text.
 */
@Composable
fun NoRequestRow(label: String?, text: String) {
    // IntrinsicSize.Max gives the row the tallest child's intrinsic height, which lets the
    // fillMaxHeight divider span it, with at least 110dp.
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.RowBackground)
            .height(IntrinsicSize.Max).defaultMinSize(minHeight = 110.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.posta),
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp).width(40.dp)
                .align(Alignment.CenterVertically),
            tint = Color.White,
        )
        // Acts as a 1dp vertical divider; padding comes before background, so the drawn line is
        // inset 16dp at top and bottom.
        Spacer(
            Modifier.width(1.dp).fillMaxHeight().padding(vertical = 16.dp)
                .background(MaterialTheme.colorScheme.secondary)
        )
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)
                .align(Alignment.CenterVertically)
        ) {
            label?.let {
                Text(
                    text = it,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontFamily = OpenSansFontFamily,
                )
                Spacer(Modifier.height(4.dp))
            }
            Text(
                text = text,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = OpenSansFontFamily,
            )
        }
    }
}

/**
 * The sheet flag starts as true, so a newly composed row opens its bottom sheet at once;
 * rememberSaveable keeps the open or closed state across configuration changes, and tapping the
 * row reopens it.
 */
@Composable
fun RequestRow(
    pendingRequest: PendingRequestDTO,
    confirm: () -> Unit,
    cancel: () -> Unit,
    onFetchPause: () -> Unit,
    onFetchResume: () -> Unit
) {
    val showBottomSheet = rememberSaveable { mutableStateOf(true) }

    // Resumes fetching when the row leaves composition, so a pause from this row or its sheet does
    // not outlast it.
    DisposableEffect(Unit) {
        onDispose {
            onFetchResume()
        }
    }

    // Pauses fetching once when the row first appears.
    LaunchedEffect(true) {
        onFetchPause()
    }

    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.RowBackground)
            .clickable { showBottomSheet.value = true }
            .height(IntrinsicSize.Max).defaultMinSize(minHeight = 110.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.posta),
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp).width(40.dp)
                .align(Alignment.CenterVertically),
            tint = Color.White
        )
        Spacer(
            Modifier.width(1.dp).fillMaxHeight().padding(vertical = 16.dp)
                .background(MaterialTheme.colorScheme.secondary)
        )
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)
                .align(Alignment.CenterVertically)
        ) {
            // A null title or description is shown as an empty line rather than hiding the Text.
            Text(
                text = pendingRequest.title ?: "",
                color = Color.White,
                fontSize = 12.sp,
                fontFamily = OpenSansFontFamily,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = pendingRequest.description ?: "",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = OpenSansFontFamily,
            )
            Spacer(Modifier.height(4.dp))
            // validTo?.… yields null when validTo is null, and orEmpty turns that into "", leaving
            // just the "Platné do " prefix.
            Text(
                text = "Platné do ${pendingRequest.validTo?.formatInstantToDateTimeString().orEmpty()}",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 12.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = OpenSansFontFamily,
            )
        }
    }
    // The sheet's hide and expand map to resume and pause; dismissing clears the flag, which
    // removes the sheet from composition.
    if (showBottomSheet.value) {
        RequestModalBottomSheet(
            pendingRequest = pendingRequest,
            onDismiss = { showBottomSheet.value = false },
            onApprove = confirm,
            onReject = cancel,
            onHidden = onFetchResume,
            onExpanded = onFetchPause
        )
    }
}

/**
 * A null code is shown as "-"; progress is passed through unchanged to the countdown ring.
 */
@Composable
fun CodeRow(code: String?, progress: Float) {
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.RowBackground)
            .height(IntrinsicSize.Max).defaultMinSize(minHeight = 110.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.hashtag),
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp).width(40.dp)
                .align(Alignment.CenterVertically),
            tint = Color.White,
        )
        Spacer(
            Modifier.width(1.dp).fillMaxHeight().padding(vertical = 16.dp)
                .background(MaterialTheme.colorScheme.secondary)
        )
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)
                .align(Alignment.CenterVertically)
        ) {
            Text(
                text = "Kód pro ruční zadání",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = OpenSansFontFamily,
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) takes all remaining width, pushing the progress ring to the end of
                // the row.
                Text(
                    text = code ?: "-",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontFamily = OpenSansFontFamily
                )
                UkProgressIndicatorItem(progress)
            }
        }
    }
}


/**
 * @param progress A value between 0.0f and 1.0f representing the elapsed time.
 *                 0.0f means the full time is left, 1.0f means no time is left.
 */
@Composable
fun UkProgressIndicatorItem(progress: Float) {
    // Converts elapsed fraction to whole seconds left on a 30-second scale, e.g. 0.5 gives (0.5 ×
    // 30) = 15, 0.49 gives 15.3 rounded to 15, 1.0 gives 0; nothing clamps the input, so values
    // outside 0..1 give negative or over-30 counts.
    val timeLeftSeconds = ((1f - progress) * 30).roundToInt()

    Box(
        modifier = Modifier.size(32.dp),
        contentAlignment = Alignment.Center
    ) {
        // A full ring in a fixed colour drawn first, as the track under the progress arc.
        CircularProgressIndicator(
            progress = { 1f }, // Always 100% for the background circle
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF8FAADC),
            strokeWidth = 2.dp,
        )

        // The progress arc is drawn over the track and rotated by -90 degrees.
        CircularProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxSize().rotate(-90f),
            color = Color.White,
            strokeWidth = 2.dp,
        )

        // Centered over both rings by the Box's contentAlignment.
        Text(
            text = "${timeLeftSeconds}s",
            style = MaterialTheme.typography.bodyLarge.copy(
                color = Color.White,
                fontSize = 14.sp
            )
        )
    }
}

/**
 * The whole row is clickable and forwards the tap to onClick.
 */
@Composable
fun QRCodeRow(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.RowBackground).clickable { onClick() }
            .height(IntrinsicSize.Max).defaultMinSize(minHeight = 110.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.qrcode),
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp).width(40.dp)
                .align(Alignment.CenterVertically),
            tint = Color.White
        )
        Spacer(
            Modifier.width(1.dp).fillMaxHeight().padding(vertical = 16.dp)
                .background(MaterialTheme.colorScheme.secondary)
        )
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)
                .align(Alignment.CenterVertically)
        ) {
            Text(
                text = "Ověřit přes QR kód",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = OpenSansFontFamily,
            )
        }
    }
}


/**
 * skipPartiallyExpanded = true makes the sheet move only between Hidden and Expanded, so the
 * PartiallyExpanded branch below has nothing to handle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestModalBottomSheet(
    pendingRequest: PendingRequestDTO,
    onDismiss: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onHidden: () -> Unit,
    onExpanded: () -> Unit
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    LaunchedEffect(sheetState) {
        // snapshotFlow emits the current value first and then each distinct change, so the
        // callback for the starting state also runs, and equal consecutive values do not repeat
        // callbacks.
        snapshotFlow { sheetState.currentValue }.collect { currentSheetValue ->
            when (currentSheetValue) {
                SheetValue.Expanded -> {
                    onExpanded()
                }
                SheetValue.Hidden -> {
                    onHidden()
                }
                SheetValue.PartiallyExpanded -> {
                }
            }
        }
    }

    val scope = rememberCoroutineScope()

    // The hide animation is awaited before onDismiss, so the sheet slides out before the caller
    // removes it; if the scope is cancelled during hide, onDismiss is not reached.
    ModalBottomSheet(
        onDismissRequest = {
            scope.launch {
                sheetState.hide()
                onDismiss()
            }
        },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = Color(0xFF003087),
        scrimColor = Color.Black.copy(alpha = 0.5f),
    ) {
        // The content gets the scope and sheet state as well, so it can hide the sheet itself
        // before calling onDismiss, onApprove or onReject; arguments are positional and their
        // order must match its parameters.
        RequestModalBottomSheetContent(
            pendingRequest,
            scope,
            onReject,
            sheetState,
            onDismiss,
            onApprove
        )
    }
}


/**
 * Pairs with a null value are skipped entirely, with no row and no divider; maxLabelWidth is in
 * pixels, starting at 100, and is converted to dp for the minimum.
 */
@Composable
fun RequestInfo(data: List<Pair<String, String?>>) {
    val density = LocalDensity.current
    val maxLabelWidth = remember { mutableStateOf(100) }

    Column(modifier = Modifier.fillMaxWidth()) {
        // The per-row remember is tied to its position in this loop, so each pair keeps its own
        // measured width across recompositions.
        data.forEach { (label, value) ->
            val currentLabelWidth = remember { mutableStateOf(0) }

            value?.let {
                // Labels share the width of the widest one measured so far
                InfoRow(
                    label, it,
                    Modifier.onGloballyPositioned { coords ->
                        currentLabelWidth.value = coords.size.width
                        // The shared width only grows: with labels measuring 180 and 240 px, every
                        // label ends up with a 240 px minimum, and the state change recomposes the
                        // earlier rows to match.
                        if (currentLabelWidth.value > maxLabelWidth.value) {
                            maxLabelWidth.value = currentLabelWidth.value
                        }
                    }.defaultMinSize(minWidth = with(density) { maxLabelWidth.value.toDp() }))
                HorizontalDivider(thickness = 1.dp, color = Color.LightGray.copy(alpha = 0.3f))
            }

        }
    }
}

/**
 * The passed modifier is applied to the label Text only, not to the Row, which always fills the
 * width with 12dp vertical padding.
 */
@Composable
fun InfoRow(label: String, value: String, modifier: Modifier = Modifier) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            modifier = modifier,
            color = MaterialTheme.colorScheme.TextLight,
            fontSize = 14.sp,
            fontFamily = OpenSansFontFamily,
        )
        Spacer(Modifier.width(16.dp))
        // The value follows the label after a fixed 16dp gap and wraps within the remaining width.
        Text(
            text = value,
            color = MaterialTheme.colorScheme.ColorPrimary,
            fontSize = 14.sp,
            fontFamily = OpenSansFontFamily,
        )
    }
}

/**
 * Renders the full screen inside the preview theme, with the model taken from the default
 * argument.
 */
@Preview
@Composable
fun RequestScreenPreview() {
    PostIdThemePreview {
        RequestScreen()
    }
}

@Preview
@Composable
fun NoRequestRowPreview() {
    PostIdThemePreview {
        // Shows the labelled variant, so both caption and main text appear.
        NoRequestRow(text = "Nemáte žádné požadavky", label = "Pozor")
    }
}

@Preview
@Composable
fun RequestRowPreview() {
    PostIdThemePreview {
    }
}

@Preview
@Composable
fun CodeRowPreview() {
    // With progress 0.5 the ring is half filled and the label reads 15s.
    PostIdThemePreview { CodeRow("245620", 0.5f) }
}

@Preview
@Composable
fun QRCodeRowPreview() {
    PostIdThemePreview { QRCodeRow(onClick = {}) }
}

/**
 * Unlike the other previews, this one is not wrapped in PostIdThemePreview; each sample pair has a
 * non-null value, so all six rows and dividers are drawn.
 */
@Preview
@Composable
fun RequestInfoPreview() {
    RequestInfo(
        listOf(
            "JMÉNO" to "Karel Vzorový",
            "AKCE" to "Přihlášení",
            "PROHLÍŽEČ" to "Chrome 19.06.03",
            "IP ADRESA" to "10.108.55.6",
            "POZNÁMKA" to "Žádost o přihlášení do ČP",
            "VYTVOŘENO" to "04. 04. 2025, 11:55"
        )
    )
}
