/*
 * Draws the Settings screen: a back row over a lazy list built from the settingsSections names.
 * The "paper" section embeds PaperPicker, fed with ArticleStore's current paper and with
 * ArticleStore::setSelectedPaper as its callback. A pick therefore updates the store, and the new
 * value flows back here through collectAsState. The "info" section is drawn by SettingsInfoItem,
 * built with the Android context, and the row helpers below give label/value and tappable link
 * rows.
 */
package com.g2k.heard.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.ui.screens.PaperPicker
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardTextSecondary

// The Settings list's sections in order; each name is its own key.
private val settingsSections = listOf("paper", "info")

@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Collected as state so that the picker marks the current paper and redraws right after
    // setSelectedPaper changes it.
    val myPaper by ArticleStore.myPaper.collectAsState()

    Column(Modifier.fillMaxSize().background(HeardBackground)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = HeardNavy)
            }
            Text("Settings", color = HeardNavy, style = MaterialTheme.typography.headlineMedium)
        }
        LazyColumn {
            // The item count comes from settingsSections, and each index picks its drawing by
            // name. "info" goes to SettingsInfoItem, and any other name draws the paper picker, so
            // a new section name needs its own branch here.
            items(
                count = settingsSections.size,
                key = ItemKeyLookup({ it!! }, settingsSections),
                contentType = ItemContentTypeLookup(NullContentType, settingsSections),
            ) { index ->
                if (settingsSections[index] == "info") with(SettingsInfoItem(context)) { Content() }
                else Column(Modifier.background(HeardSurface)) {
                    Text(
                        "Change my paper",
                        Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp),
                        color = HeardTextSecondary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // A lazy list inside a lazy list item needs a bounded height; this bound
                    // holds every paper, so the picker itself never scrolls.
                    PaperPicker(myPaper, ArticleStore::setSelectedPaper, Modifier.heightIn(max = 800.dp))
                }
            }
        }
    }
}

/**
 * The label takes the spare width through weight 1f, which keeps the value at the right edge.
 */
@Composable
internal fun SettingsInfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = HeardTextPrimary, style = MaterialTheme.typography.bodyLarge)
        Text(value, color = HeardTextSecondary, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * The whole row is the tap target. The chevron has no content description because the label
 * already names the row.
 */
@Composable
internal fun SettingsLinkRow(label: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = HeardNavy, style = MaterialTheme.typography.bodyLarge)
        Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = HeardTextSecondary)
    }
}
