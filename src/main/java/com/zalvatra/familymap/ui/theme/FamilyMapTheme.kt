/*
 * Defines the app's warm palette as top-level colors, builds a light Material color scheme and a
 * typography from them, and FamilyMapTheme hands both to MaterialTheme around its content. Every
 * text style comes from sans, which fixes the font family from the pretendard resource, tabular
 * figures and no font padding, so only size, line height, weight and tracking differ between
 * styles. categoryColor maps category codes to the cat colors, which sit outside the color scheme.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.zalvatra.familymap.R

/**
 * Aliases such as sheetSurface, sand and cardBorder take their source's value, so editing the
 * source recolors them too.
 */
val cream = Color(0xFFF4EAD7)
/**
 * Alpha byte 0x0F is 15/255, about 6% opacity, so this brown only faintly tints whatever lies
 * beneath it.
 */
val paperDot = Color(0x0F967850)
val paper = Color(0xFFFBF4E6)
val surfaceWhite = Color(0xFFFFFFFF)
val sheetSurface = paper
val parchment = Color(0xFFEDE1C9)
val sand = parchment
val hairline = Color(0xFFE4D6BC)
val cardBorder = hairline
val tabBarDivider = Color(0xFFEADFC8)
val ink = Color(0xFF3D3428)
val bark = Color(0xFF5C4F3A)
val taupe = Color(0xFF9B8B72)
val mist = Color(0xFFB3A488)
val placeholder = mist
val textSub = Color(0xFF7C6E56)
val terracotta = Color(0xFFD4623A)
val terracottaPressed = Color(0xFFB34E2C)
val terracottaSoft = Color(0xFFFBEFE6)
val accent = terracotta
val flameDeep = terracottaPressed
val gold = Color(0xFFD9982E)
val starEmpty = Color(0xFFDDD0B4)
val success = Color(0xFF5E8F5A)
val successSoft = Color(0xFFEEF4EC)
val successBorder = Color(0xFFCFE0C9)

val aiGold = Color(0xFFE9A64E)
/**
 * Same value as terracottaSoft but kept separate, so the two can diverge later.
 */
val errorSoft = Color(0xFFFBEFE6)
val errorBorder = Color(0xFFF0DBC9)

val mapTone = cream
/**
 * Chains through sand to parchment, so editing parchment also changes mapToneDark, plus
 * secondaryContainer and surfaceVariant in the scheme.
 */
val mapToneDark = sand

val catRestaurant = Color(0xFFCE5A3E)
val catCafe = Color(0xFFA5764F)
val catLodging = Color(0xFF7B6BB5)
val catAttraction = Color(0xFF4F8FC9)
val catNature = Color(0xFF5E8F5A)
val catActivity = Color(0xFFD98A3D)
val catShopping = Color(0xFFC95F8E)
/**
 * Written as a literal with taupe's value rather than aliasing taupe, so editing taupe leaves
 * catEtc unchanged; catNature likewise repeats success's value as its own literal.
 */
val catEtc = Color(0xFF9B8B72)

/**
 * error reuses terracotta from primary, so error and primary actions share one color.
 */
private val lightColors: ColorScheme = lightColorScheme(
    primary = terracotta,
    onPrimary = paper,
    primaryContainer = terracottaSoft,
    onPrimaryContainer = ink,
    secondary = bark,
    onSecondary = paper,
    secondaryContainer = parchment,
    onSecondaryContainer = ink,
    tertiary = gold,
    onTertiary = ink,
    background = cream,
    onBackground = ink,
    surface = paper,
    onSurface = ink,
    surfaceVariant = parchment,
    onSurfaceVariant = taupe,
    error = terracotta,
    onError = paper,
    errorContainer = errorSoft,
    onErrorContainer = bark,
    outline = hairline,
    outlineVariant = hairline
)

/**
 * The opt-in covers the experimental variationSettings; each entry points at the same resource and
 * sets its weight axis to the number matching its FontWeight, 400 to 800, so one variable font
 * file yields all five weights.
 */
@OptIn(ExperimentalTextApi::class)
val BodySans = FontFamily(
    Font(R.font.pretendard, FontWeight.Normal, variationSettings = FontVariation.Settings(FontVariation.weight(400))),
    Font(R.font.pretendard, FontWeight.Medium, variationSettings = FontVariation.Settings(FontVariation.weight(500))),
    Font(R.font.pretendard, FontWeight.SemiBold, variationSettings = FontVariation.Settings(FontVariation.weight(600))),
    Font(R.font.pretendard, FontWeight.Bold, variationSettings = FontVariation.Settings(FontVariation.weight(700))),
    Font(R.font.pretendard, FontWeight.ExtraBold, variationSettings = FontVariation.Settings(FontVariation.weight(800)))
)

// Text style on the body font with tabular figures and no extra font padding.
private fun sans(
    size: Float,
    line: Float? = null,
    weight: FontWeight = FontWeight.Normal,
    tracking: Float = 0f
) = TextStyle(
    fontSize = size.sp,
    fontWeight = weight,
    fontFamily = BodySans,
    fontFeatureSettings = "tnum",
    letterSpacing = tracking.sp,
    lineHeight = line?.sp ?: TextUnit.Unspecified,
    platformStyle = PlatformTextStyle(includeFontPadding = false)
)

/**
 * Line heights are size times a factor: 1.15 for display (27 × 1.15 = 31.05), 1.25 for
 * headlineLarge (21 × 1.25 = 26.25) and 1.35 for the other headline and title styles (17 × 1.35 =
 * 22.95). Body and label styles pass no line, so their lineHeight is Unspecified.
 */
private val appTypography = Typography(
    displayLarge = sans(27f, 31.05f, FontWeight.ExtraBold, -0.5f),
    displayMedium = sans(27f, 31.05f, FontWeight.ExtraBold, -0.5f),
    displaySmall = sans(27f, 31.05f, FontWeight.ExtraBold, -0.5f),
    headlineLarge = sans(21f, 26.25f, FontWeight.ExtraBold, -0.4f),
    headlineMedium = sans(20f, 27f, FontWeight.ExtraBold, -0.4f),
    headlineSmall = sans(19f, 25.65f, FontWeight.ExtraBold, -0.3f),
    titleLarge = sans(17f, 22.95f, FontWeight.ExtraBold, -0.3f),
    titleMedium = sans(16f, 21.6f, FontWeight.ExtraBold, -0.3f),
    titleSmall = sans(15f, 20.25f, FontWeight.ExtraBold, -0.3f),
    bodyLarge = sans(14f, weight = FontWeight.Normal),
    bodyMedium = sans(13f, weight = FontWeight.Normal),
    bodySmall = sans(12f, weight = FontWeight.Medium),
    labelLarge = sans(13f, weight = FontWeight.SemiBold),
    labelMedium = sans(12.5f, weight = FontWeight.Medium),
    labelSmall = sans(11.5f, weight = FontWeight.Medium)
)

/**
 * Matching is exact and case-sensitive; null, lowercase or unknown categories all fall back to
 * catEtc.
 */
fun categoryColor(category: String?): Color = when (category) {
    "RESTAURANT" -> catRestaurant
    "CAFE"       -> catCafe
    "LODGING"    -> catLodging
    "ATTRACTION" -> catAttraction
    "NATURE"     -> catNature
    "ACTIVITY"   -> catActivity
    "SHOPPING"   -> catShopping
    else          -> catEtc
}

/**
 * Only lightColors is applied; nothing here reads the system dark mode setting, and shapes are
 * left to MaterialTheme's defaults.
 */
@Composable
fun FamilyMapTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColors,
        typography = appTypography,
        content = content
    )
}
