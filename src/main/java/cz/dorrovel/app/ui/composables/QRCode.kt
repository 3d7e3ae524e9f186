/*
 * Shows a QR code for an auth URI built from the given code, with the code printed beneath it in
 * white. generateQrCodeBitmap encodes the text with ZXing and crops away the quiet zone. It then
 * paints set modules transparent and unset modules white, and scales the result back up to the
 * requested size. The composable remembers the bitmap per code, and the Color extension turns
 * Compose colors into the ARGB ints that bitmap pixels need.
 */
package cz.dorrovel.app.ui.composables

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.scale
import androidx.core.graphics.set
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.theme.OpenSansFontFamily

@Composable
fun QRCodeItem(code: String, modifier: Modifier = Modifier) {
    // Keyed on code, so the costly encode reruns only when the code changes, not on every
    // recomposition.
    val bitmap = remember(code) { generateQrCodeBitmap("postid://auth?code=$code") }
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Because the dark modules are transparent, the background behind this white frame shows
        // through as the code's dark color.
        Box(
            modifier = Modifier
                .border(10.dp, Color.White)
                .padding(10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "QR Code"
            )
        }
        Spacer(modifier = Modifier.height(32.dp))
        Text(
            modifier = Modifier,
            text = code,
            fontSize = 28.sp,
            fontFamily = OpenSansFontFamily,
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Preview
@Composable
fun QRCodeItemPreview() {
    PostIdThemePreview {
    }
}

/**
 * The cropped matrix is smaller than size, so it is stretched back to exactly size by size pixels
 * at the end.
 */
fun generateQrCodeBitmap(text: String, size: Int = 512): Bitmap {
    val matrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    // Crop to the code itself, dropping the quiet zone margin
    val (left, top, width, height) = matrix.enclosingRectangle
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    for (x in 0 until width) {
        for (y in 0 until height) {
            // Adding left and top maps cropped coordinates back into the full matrix.
            bitmap[x, y] = if (matrix[x + left, y + top]) Color.Transparent.toColorInt() else Color.White.toColorInt()
        }
    }

    // Unfiltered nearest-neighbor scaling keeps module edges hard instead of blurring them.
    return bitmap.scale(size, size, filter = false)
}

/**
 * Each 0..1 component times 255 is truncated, e.g. alpha 1.0 gives 255 and 0.5 gives 127.
 */
fun Color.toColorInt(): Int = android.graphics.Color.argb(
    (alpha * 255).toInt(),
    (red * 255).toInt(),
    (green * 255).toInt(),
    (blue * 255).toInt()
)
