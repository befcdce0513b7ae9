/*
 * Renders a sponsored card showing one ad taken from AdManager, with a label, the ad's title in
 * its accent color and its body text. The ad is chosen and its impression recorded inside
 * remember, so recompositions keep the same ad and do not record again. When the ad has a tap URL,
 * a Visit button hands that URL to the system as a view intent.
 */
package com.g2k.heard.ui.screens.feed

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.models.LocalAd
import com.g2k.heard.services.AdManager
import com.g2k.heard.ui.theme.HeardType
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextSecondary

@Composable
fun AdBannerCard(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember runs nextAd only when the card enters composition; if the card leaves composition
    // and returns, a new ad is fetched and the impression is recorded again.
    val ad: LocalAd = remember { AdManager.nextAd() }
    // Records the impression once, the first time this card is composed
    remember { AdManager.recordImpression(ad.id); true }
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = HeardSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Text("SPONSORED", color = HeardTextSecondary, style = HeardType.kicker)
            Spacer(Modifier.height(6.dp))
            // The title uses the ad's accent color, which also colors the Visit button, so each ad
            // carries its own tint.
            Text(ad.title, color = ad.accentColor, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(ad.body, color = HeardTextSecondary, style = MaterialTheme.typography.bodySmall)
            // The button row and its 10 dp spacer appear only when tapURL is set; otherwise the
            // card ends at the body text.
            if (ad.tapURL != null) {
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                    // ACTION_VIEW lets the system choose an app that can open the parsed URI, such
                    // as a browser for a web link.
                    Button(
                        onClick = {
                            context.startActivity(Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(ad.tapURL)
                            ))
                        },
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ad.accentColor)
                    ) { Text("Visit") }
                }
            }
        }
    }
}
