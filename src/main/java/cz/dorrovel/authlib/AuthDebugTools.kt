/*
 * Supplies debug hooks that do nothing: init and the OkHttp builder extension are empty.
 */
package cz.dorrovel.authlib

import android.content.Context
import okhttp3.OkHttpClient

internal object AuthDebugTools {
    fun init(context: Context) {
        // No-op
    }

    fun OkHttpClient.Builder.addFlipperInterceptor() {
        // No-op
    }
}
