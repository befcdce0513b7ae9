package com.g2k.heard.data.serializers

import com.g2k.heard.data.models.Article
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date reading and formatting shared by the feed parsers, the stores and the screens. Every pattern
 * uses Locale.US, since feed dates carry English day and month names whatever the device locale.
 */
object DateParseUtil {

    // RFC 822 (RSS) forms first, then ISO 8601 (Atom) forms; "X" accepts both "Z" and "-05:00".
    private val patterns = listOf(
        "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss zzz",
        "d MMM yyyy HH:mm Z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd",
    )

    private val weekdayRegex = Regex("^[A-Za-z]+,\\s*")

    /** Local calendar day as "yyyy-MM-dd", so keys sort and compare as strings the way days do. */
    fun dayKey(millis: Long): String = format("yyyy-MM-dd", millis)

    /** The calendar day before that of millis, also after a 23- or 25-hour daylight-saving day. */
    fun yesterdayKey(millis: Long): String =
        dayKey(Calendar.getInstance().apply { timeInMillis = millis; add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis)

    /** Text no pattern reads is stamped with the current time, as the parsers do for a missing date. */
    fun parseDate(text: String): Long {
        // The weekday is dropped: feeds often give one that doesn't match the date.
        val trimmed = text.trim().replace(weekdayRegex, "")
        for (pattern in patterns) {
            try {
                // Non-lenient parsing keeps a pattern from half-reading a date meant for another.
                val parser = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
                return parser.parse(trimmed)?.time ?: continue
            } catch (_: ParseException) {
            }
        }
        return System.currentTimeMillis()
    }

    fun formatMasthead(millis: Long): String = format("EEEE, MMMM d, yyyy", millis)

    fun formatForDisplay(millis: Long): String = format("MMM d, yyyy", millis)

    /** The feed's day header: today and yesterday by name, older days in full. */
    fun articleDate(article: Article): String {
        val now = System.currentTimeMillis()
        return when (dayKey(article.publishedDate)) {
            dayKey(now) -> "Today"
            yesterdayKey(now) -> "Yesterday"
            else -> format("EEEE, MMM d, yyyy", article.publishedDate)
        }
    }

    // SimpleDateFormat is not thread-safe, so each call makes its own.
    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.US).format(Date(millis))
}
