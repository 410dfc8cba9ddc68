package com.zalvatra.familymap.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Remembered per context, so the notice gets the same callback across recompositions until the
 * context changes.
 */
@Composable
internal fun LazyItemScope.UploadScreenPermissionItem(
    context: Context
) {
    // Opens this app's system settings page so the user can grant the permission.
    val onOpenSettings = remember(context) {
        {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The "package:" URI picks which app's details page opens.
                data = Uri.parse("package:${context.packageName}")
            }
            context.startActivity(intent)
        }
    }
    PermissionNotice(
        "GPS\uac00 \ube60\uc9c0\uc9c0 \uc54a\ub3c4\ub85d \ubbf8\ub514\uc5b4 \uc704\uce58 \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574 \uc8fc\uc138\uc694. \uad8c\ud55c \uc5c6\uc774\ub3c4 \uc5c5\ub85c\ub4dc\ub294 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
        onOpenSettings
    )
}
