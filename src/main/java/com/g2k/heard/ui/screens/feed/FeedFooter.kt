/*
 * Builds the pieces shown at the bottom of the feed and around it. The end-of-feed section shows a
 * caught-up heading over three full-width outlined buttons, and each button only forwards to its
 * own callback, so all navigation stays with the caller. The other composables take no input and
 * draw fixed content: a gold pill badge, a one-line footer, a bare dismiss glyph and the text for
 * a promo card, which the caller places in its own container.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.HeardType

/**
 * The buttons run in a fixed order: radio, government, then search. Each gets 8 dp of vertical
 * spacing inside the 16 dp padding.
 */
@Composable
internal fun EndOfFeedSection(onRadioClick: () -> Unit, onGovernmentClick: () -> Unit, onSearchClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("You're all caught up", color = HeardNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        EndOfFeedLink(Icons.Filled.Radio, "Listen to local radio", onRadioClick)
        EndOfFeedLink(Icons.Filled.AccountBalance, "Local government", onGovernmentClick)
        EndOfFeedLink(Icons.Filled.Search, "Search the archive", onSearchClick)
    }
}

@Composable
private fun EndOfFeedLink(icon: ImageVector, label: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        // The icon has no content description because the label text beside it names the action.
        // Its 18 dp size and 8 dp spacer keep the icon and text in one row inside the button.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = HeardNavy)
        Spacer(Modifier.width(8.dp))
        Text(label, color = HeardNavy)
    }
}

@Composable
internal fun JffBadgeFooter() {
    // The badge is gold text on the same gold at 12% alpha, drawn as a rounded pill and centred
    // across the full width.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.Center) {
        Text(
            "LOCAL NEWS, HEARD",
            style = HeardType.kicker,
            color = HeardGold,
            modifier = Modifier
                .background(HeardGold.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

@Composable
internal fun FeedFooterRow() {
    Text(
        "Heard · Local news for North Carolina and Virginia",
        style = MaterialTheme.typography.labelSmall,
        color = HeardTextSecondary,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * Only the glyph is drawn here, with no click handling, so the caller must wrap it in whatever
 * makes it tappable. Its description "Dismiss" is what accessibility services read.
 */
@Composable
internal fun DismissIcon() {
    Icon(Icons.Filled.Close, contentDescription = "Dismiss", modifier = Modifier.size(16.dp), tint = HeardTextSecondary)
}

@Composable
internal fun PromoCardContent() {
    // No background is drawn here, so the white text is readable only on a coloured container that
    // the caller supplies.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("HEARD", style = HeardType.kicker, color = Color.White)
        Text(
            "Your local paper, radio and government in one app.",
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text("Tell a neighbour about Heard.", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
    }
}
