/*
 * Renders the settings info block as one lazy-list item: a padded, full-width column on the
 * surface colour with a version row and a developer row, followed by two link rows that open web
 * pages. A faint divider, drawn in the secondary text colour at 8% alpha, separates each pair of
 * neighbouring rows. Each link handler is remembered against the Context, so recomposition reuses
 * the same lambda until the context changes. Tapping a link sends an ACTION_VIEW intent through
 * that stored context.
 */
package com.g2k.heard.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextSecondary

internal class SettingsInfoItem(
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(HeardSurface)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SettingsInfoRow(label = "Version", value = "1.0.0")
            HorizontalDivider(color = HeardTextSecondary.copy(alpha = 0.08f))
            SettingsInfoRow(label = "Developer", value = "Sample Apps Co.")
            HorizontalDivider(color = HeardTextSecondary.copy(alpha = 0.08f))
            // Keying remember on context rebuilds the handler when the context changes, so the
            // handler never holds an outdated Context.
            val onPrivacyClick = remember(context) {
                fun() {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://appmaker.example/heard#privacy"),
                        ),
                    )
                }
            }
            SettingsLinkRow(label = "Privacy Policy", onClick = onPrivacyClick)
            HorizontalDivider(color = HeardTextSecondary.copy(alpha = 0.08f))
            // This handler follows the privacy handler's pattern and opens the terms section
            // instead.
            val onTermsClick = remember(context) {
                fun() {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://appmaker.example/heard#terms"),
                        ),
                    )
                }
            }
            SettingsLinkRow(label = "Terms of Service", onClick = onTermsClick)
        }
    }
}
