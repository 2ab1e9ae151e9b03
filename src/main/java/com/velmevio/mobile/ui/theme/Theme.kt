package com.velmevio.mobile.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.velmevio.mobile.R

/** The app's MaterialTheme: brand colour as primary, its light shade as background. */
@Composable
fun VelmeVioTheme(content: @Composable () -> Unit) {
    val colors = lightColorScheme(
        primary = colorResource(R.color.brand_background),
        background = colorResource(R.color.brand_background_light),
    )
    MaterialTheme(colorScheme = colors, content = content)
}

/** Status colours that Material3 lacks (success, warning), read as `AppTheme.status`. */
data class StatusColors(
    val success: Color,
    val successContainer: Color,
    val warning: Color,
    val warningContainer: Color,
)

object AppTheme {
    val status = StatusColors(
        success = Color(0xFF2E7D32),
        successContainer = Color(0xFFC8E6C9),
        warning = Color(0xFFB26A00),
        warningContainer = Color(0xFFFFE0B2),
    )
}
