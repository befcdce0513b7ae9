/*
 * Lists local government bodies grouped by county, putting first the county that matches the
 * reader's chosen newspaper. GovernmentScreen reads the static bodies and county order from
 * HardcodedData and observes ArticleStore.myPaper. countyForPaper turns that paper into a county,
 * and the county list is reordered and each county's bodies are ranked by type. The result is a
 * LazyColumn with one header and one card per non-empty county, and GovernmentBodyRow draws each
 * body as a tappable row that opens its meeting video link.
 */
package com.g2k.heard.ui.screens.government

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.HardcodedData
import com.g2k.heard.data.models.GovernmentBody
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.ui.theme.FacebookBlue
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.YouTubeRed

/**
 * Returns the county promoted to the top of the list; a null paper or any paper not listed here
 * gives null, which leaves countyOrder unchanged.
 */
private fun countyForPaper(paper: Newspaper?): String? = when (paper) {
    Newspaper.DAILY_DISPATCH -> "Vance"
    Newspaper.COURIER_TIMES -> "Person"
    Newspaper.LEDGER_NEWS -> "Granville"
    Newspaper.WARREN_RECORD -> "Warren"
    Newspaper.FRANKLIN_TIMES -> "Franklin"
    else -> null
}

@Composable
fun GovernmentScreen() {
    val bodies = HardcodedData.governmentBodies
    val countyOrder = HardcodedData.countyOrder
    // Collecting as state means a change of newspaper recomposes the screen and reorders the
    // counties.
    val myPaper by ArticleStore.myPaper.collectAsState()

    val userCounty = countyForPaper(myPaper)
    // With countyOrder [Vance, Person, Granville] and COURIER_TIMES, this yields [Person, Vance,
    // Granville]; the filter stops the promoted county appearing twice.
    val sortedCounties = if (userCounty != null) {
        listOf(userCounty) + countyOrder.filter { it != userCounty }
    } else countyOrder

    // Maps each county to its bodies, ranked by type; bodies whose county is not in sortedCounties
    // are never shown, and sortedWith is stable, so bodies of equal rank keep their HardcodedData
    // order.
    val grouped = sortedCounties.associateWith { county ->
        bodies.filter { it.county == county }.sortedWith(Comparator { a, b ->
            val rankA = when {
                // The first matching keyword wins, so a type such as "School Board" ranks 1 via
                // "Board" rather than 2 via "School".
                a.type.contains("Commission", ignoreCase = true) -> 0
                a.type.contains("Council", ignoreCase = true) -> 1
                a.type.contains("Board", ignoreCase = true) -> 1
                a.type.contains("School", ignoreCase = true) -> 2
                else -> 3
            }
            // Repeats the ranking for b; it must stay identical to the one for a or the comparator
            // becomes inconsistent.
            val rankB = when {
                b.type.contains("Commission", ignoreCase = true) -> 0
                b.type.contains("Council", ignoreCase = true) -> 1
                b.type.contains("Board", ignoreCase = true) -> 1
                b.type.contains("School", ignoreCase = true) -> 2
                else -> 3
            }
            // Lower rank sorts first: commissions, then councils and boards together, then school
            // bodies, then everything else.
            rankA.compareTo(rankB)
        })
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(HeardBackground),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Intro text
        item {
            Text(
                "Local government shapes the issues you care about. Find your city council, attend meetings, or watch them anytime.",
                style = MaterialTheme.typography.bodyMedium,
                color = HeardTextSecondary,
                lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.2f,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }

        // Item keys are built from county names, so each county must appear only once in
        // sortedCounties, since LazyColumn rejects duplicate keys.
        for (county in sortedCounties) {
            val countyBodies = grouped[county].orEmpty()
            // A county with no bodies gets neither a header nor an empty card.
            if (countyBodies.isEmpty()) continue

            item(key = "header_$county") {
                // Only the county derived from the reader's newspaper gets the "Your county"
                // suffix.
                Text(
                    if (county == userCounty) "$county County · Your county" else "$county County",
                    style = MaterialTheme.typography.titleSmall,
                    color = HeardNavy,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp),
                )
            }
            // All of a county's rows sit in one lazy item, so the rows inside a card are composed
            // together rather than lazily.
            item(key = "card_$county") {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White),
                ) {
                    countyBodies.forEach { GovernmentBodyRow(it) }
                }
            }
        }
    }
}

@Composable
private fun GovernmentBodyRow(body: GovernmentBody) {
    val context = LocalContext.current

    // videoPlatform is matched exactly and in lower case; any other value, including null, falls
    // back to navy and the generic "Watch" label.
    val platformColor = when (body.videoPlatform) {
        "youtube" -> YouTubeRed
        "facebook" -> FacebookBlue
        else -> HeardNavy
    }
    val platformLabel = when (body.videoPlatform) {
        "youtube" -> "YouTube"
        "facebook" -> "Facebook Live"
        else -> "Watch"
    }
    // Uses the same keyword order as the sort ranking, so a "School Board" gets the Business icon,
    // not the School icon.
    val typeIcon = when {
        body.type.contains("Commission", ignoreCase = true) -> Icons.Filled.AccountBalance
        body.type.contains("Council", ignoreCase = true) -> Icons.Filled.Business
        body.type.contains("Board", ignoreCase = true) -> Icons.Filled.Business
        body.type.contains("School", ignoreCase = true) -> Icons.Filled.School
        else -> Icons.Filled.AccountBalance
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = body.videoURL != null) {
                body.videoURL?.let { url ->
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .semantics(mergeDescendants = false) {
                // Screen readers hear the name, the schedule and the platform label as one
                // description.
                contentDescription = "${body.name}, meets ${body.meetingSchedule}. Opens $platformLabel to watch meetings."
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Icon
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(platformColor.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon carries no description because the row's semantics already describe the
            // body.
            Icon(
                typeIcon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = platformColor,
            )
        }

        // Name & schedule
        Column(modifier = Modifier.weight(1f)) {
            Text(body.name, style = MaterialTheme.typography.bodyMedium, color = HeardNavy, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(2.dp))
            Text(body.meetingSchedule, style = MaterialTheme.typography.labelSmall, color = HeardTextSecondary)
        }

        // Video badge
        if (body.videoURL != null) {
            // Shown only for bodies with a URL; RoundedCornerShape(50) means 50 percent corners,
            // which gives a pill shape.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(platformColor.copy(alpha = 0.1f))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The play glyph is used only for "youtube"; every other platform, including
                // facebook and unknown values, shows the camera glyph.
                Text(
                    if (body.videoPlatform == "youtube") "▶" else "📷",
                    style = MaterialTheme.typography.labelSmall,
                    color = platformColor,
                )
                Text(
                    platformLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = platformColor,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
