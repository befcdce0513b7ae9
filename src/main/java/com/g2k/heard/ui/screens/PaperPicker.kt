package com.g2k.heard.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardTextPrimary

/**
 * "All papers" (a null choice), then every paper; the current choice carries a check. Onboarding
 * and Settings both choose the reader's paper here.
 */
@Composable
fun PaperPicker(selected: Newspaper?, onSelect: (Newspaper?) -> Unit, modifier: Modifier = Modifier) {
    val papers = Newspaper.entries
    LazyColumn(modifier) {
        item { PaperPickerRow("All papers", selected == null) { onSelect(null) } }
        // PaperPickerDefaultKey gives every row a null key, which the list replaces with its
        // index-based default; the cast only widens the declared nullable return.
        @Suppress("UNCHECKED_CAST")
        items(
            count = papers.size,
            key = PaperPickerKeyAt(PaperPickerDefaultKey, papers) as (Int) -> Any,
            contentType = PaperPickerContentTypeAt(PaperPickerDefaultKey, papers),
        ) { index ->
            PaperPickerRow(papers[index].displayName, papers[index] == selected, PaperSelectAction(onSelect, papers[index]))
        }
    }
}

@Composable
private fun PaperPickerRow(label: String, isSelected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = HeardTextPrimary, style = MaterialTheme.typography.bodyLarge)
        if (isSelected) Icon(Icons.Filled.Check, contentDescription = "Selected", tint = HeardGold)
    }
}
