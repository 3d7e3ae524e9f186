/*
 * Renders the body of a modal bottom sheet that asks the user to approve or reject a pending
 * request. The title and description sit centred at the top, RequestInfo lists labelled request
 * details, and two equally wide buttons sit at the bottom. Each button launches a coroutine in the
 * caller's scope. That coroutine first runs its callback, then suspends while sheetState hides the
 * sheet, and only then calls onDismiss, so the caller can take the sheet out of composition once
 * it is hidden.
 */
package cz.dorrovel.app.ui.request

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.dorrovel.app.ui.composables.PostIdButton
import cz.dorrovel.app.ui.composables.PostIdButtonOutline
import cz.dorrovel.app.ui.theme.OpenSansFontFamily
import cz.dorrovel.app.ui.theme.TextLight
import cz.dorrovel.app.utils.formatInstantToDateTimeString
import cz.dorrovel.authlib.ActionType
import cz.dorrovel.authlib.PendingRequestDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.RequestModalBottomSheetContent(
    pendingRequest: PendingRequestDTO,
    scope: CoroutineScope,
    onReject: () -> Unit,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onApprove: () -> Unit,
) {
    // The scroll state is remembered across recompositions, so the scroll position survives them,
    // and verticalScroll lets long details scroll inside the sheet instead of being cut off.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null title or description shows as empty text instead of failing.
        Text(
            text = pendingRequest.title ?: "",
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = OpenSansFontFamily,
            textAlign = TextAlign.Center
        )

        Text(
            text = pendingRequest.description ?: "",
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.TextLight,
            fontSize = 16.sp,
            fontFamily = OpenSansFontFamily,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(36.dp))


        // Each pair is a label and its value, and a value may be null. For example, a null
        // createdAt skips formatting through ?. and passes null on to RequestInfo.
        RequestInfo(
            data = listOf(
                "JMÉNO" to pendingRequest.userName,
                "AKCE" to when (pendingRequest.actionType) {
                    // Only LOGIN and TRANSACTION have their own labels; any other value gets the
                    // fallback text.
                    ActionType.LOGIN -> "Přihlášení"
                    ActionType.TRANSACTION -> "Transakce"
                    else -> "Neznámá"
                },
                "PROHLÍŽEČ" to pendingRequest.browser,
                "IP ADRESA" to pendingRequest.ipAddress,
                "POZNÁMKA" to pendingRequest.note,
                "VYTVOŘENO" to pendingRequest.createdAt?.formatInstantToDateTimeString(),
                "PLATNÉ DO " to pendingRequest.validTo?.formatInstantToDateTimeString(),
            )
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Both buttons use weight(1f), so they split the row's width left after the fixed 16dp
        // spacer equally. For example, a 328dp row gives each button 156dp.
        Row(modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,) {

            PostIdButtonOutline(
                text = "Ne",
                onClick = {
                    scope.launch {
                        // The callback runs before hide(). onDismiss waits until hide() returns
                        // after the hiding animation, so the sheet is removed only once it is off
                        // screen.
                        onReject()
                        sheetState.hide()
                        onDismiss()
                    }
                },
                modifier = Modifier.weight(1f)
            )

            Spacer(modifier = Modifier.width(16.dp))

            PostIdButton(
                text = "Ano",
                onClick = {
                    scope.launch {
                        // The order matches rejecting: the approve callback, then hide, then
                        // dismiss.
                        onApprove()
                        sheetState.hide()
                        onDismiss()
                    }
                },
                modifier = Modifier.weight(1f)
            )
        }
    }
}
