package com.g2k.heard.ui.theme

import androidx.compose.ui.graphics.Color

// ---------------------------------------------------------------------------
// Core brand palette
// ---------------------------------------------------------------------------

/** Deep navy — primary brand colour. */
val HeardNavy = Color(0xFF0A0E1A)

/** Lightened navy — container colour on navy surfaces. */
val HeardNavyLight = Color(0xFF1B2540)

/** Warm gold — secondary brand colour for accents, badges, highlights. */
val HeardGold = Color(0xFFC9A84C)

/** Gold light — backgrounds for gold-tinted UI elements. */
val HeardGoldLight = Color(0xFFDEC070)

/** App background — off-white. */
val HeardBackground = Color(0xFFF8F9FA)

/** Dark mode background */
val HeardBackgroundDark = Color(0xFF0F0F14)

/** Surface — cards, sheets, bottom nav */
val HeardSurface = Color(0xFFFFFFFF)

/** Dark mode surface */
val HeardSurfaceDark = Color(0xFF1A1A22)

/** Card surface — slightly elevated above background */
val HeardSurfaceVariant = Color(0xFFF0F1F3)

/** Dark mode card surface */
val HeardSurfaceVariantDark = Color(0xFF252530)

/** Primary text — near-black, not pure black */
val HeardTextPrimary = Color(0xFF1A1A1A)

/** Dark mode primary text */
val HeardTextPrimaryDark = Color(0xFFF0F0F0)

/** Secondary text — timestamps, bylines, metadata */
val HeardTextSecondary = Color(0xFF5C5C5C)

/** Dark mode secondary text */
val HeardTextSecondaryDark = Color(0xFFAAAAAA)

/** Tertiary / placeholder text */
val HeardTextTertiary = Color(0xFF9E9E9E)

// ---------------------------------------------------------------------------
// Section colour coding — each Section has its own accent colour
// ---------------------------------------------------------------------------

val SectionLocal         = Color(0xFFB22222) // firebrick red
/**
 * Each section accent is a fully opaque ARGB value (alpha FF). SectionLocal and HeardError share
 * the same value, and so do SectionNational and HeardSuccess. Changing one of a pair leaves the
 * other as it is.
 */
val SectionState         = Color(0xFF1565C0) // blue
val SectionNational      = Color(0xFF2E7D32) // green
val SectionInternational = Color(0xFF6A1B9A) // purple
val SectionSports        = Color(0xFFE65100) // orange
val SectionLifestyle     = Color(0xFFAD1457) // pink
val SectionOpinion       = Color(0xFF37474F) // blue grey
val SectionObituaries    = Color(0xFF424242) // dark grey — quiet, not jarring
/**
 * SectionOther is the fallback accent, kept a neutral grey so it never reads as a section of its
 * own.
 */
val SectionOther         = Color(0xFF616161) // grey — fallback

// ---------------------------------------------------------------------------
// Functional colours
// ---------------------------------------------------------------------------

val HeardSuccess = Color(0xFF2E7D32)
/**
 * HeardError uses the same value as SectionLocal. Both theme schemes also use SectionLocal as
 * tertiary, so red appears for errors, local news and tertiary roles alike.
 */
val HeardError   = Color(0xFFB22222)
/**
 * The amber warning colour stands apart from the section accents, so a warning is not confused
 * with a section label.
 */
val HeardWarning = Color(0xFFF57F17)   // caution

// ---------------------------------------------------------------------------
// Media source accent colours (for source avatars / icons)
// ---------------------------------------------------------------------------

val YouTubeRed        = Color(0xFFFF0000)
/**
 * The source accents are fixed brand colours. Neither colour scheme references them, so they look
 * the same in light and dark themes.
 */
val FacebookBlue      = Color(0xFF1877F2)
val SanfordHeraldAccent = Color(0xFF215E9E)   // blue
val DailyDispatchAccent = Color(0xFF8C1F26)   // dark red
val GalaxGazetteAccent  = Color(0xFF296B47)   // green
val IndependenceDeclarationAccent = Color(0xFF472E73) // purple
val WarrenRecordAccent   = Color(0xFF264D8C)  // blue
val CourierTimesAccent   = Color(0xFF333333)  // dark grey
val LedgerNewsAccent     = Color(0xFF0F613D)  // dark green
val FranklinTimesAccent  = Color(0xFF732626)  // dark red
