/*
 * Lays out one article's full detail as a single lazy-list item: an optional section label, the
 * title, an optional author, the date and reading time, the body, optional category chips, and
 * three full-width action buttons. The constructor values are the article to show, the accent
 * colour for the label and main button, and the Context used to launch intents. Rendering happens
 * in the invoke extension, which lays out the children top to bottom in one Column. Each button
 * hands off to another app through an Android intent: a share chooser with plain text, or a view
 * intent for the article or subscribe URL.
 */
package com.g2k.heard.ui.screens.article

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.ShareableArticle
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardTextSecondary

/**
 * Holds everything the item needs, so the composable takes no parameters and reads all content
 * from these fields on each recomposition.
 */
internal class ArticleDetailItemContent(
    private val article: Article,
    private val accentColor: Color,
    private val context: Context
) {
    /**
     * Being an operator extension on LazyItemScope, this can only be called where both this
     * instance and a LazyItemScope are receivers, such as inside an item block of a lazy list.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The padding is applied after the background, so the surface colour fills the whole width
        // and the content is inset 20dp at the sides and 16dp at the top and bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(HeardSurface)
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
                    // Section label
                    if (article.section.displayName.isNotBlank()) {
                        // The label is shown uppercased with wide letter spacing; a blank display
                        // name skips both this text and its spacer.
                        Text(
                            text = article.section.displayName.uppercase(),
                            style = MaterialTheme.typography.labelSmall,
                            color = accentColor,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.5.sp,
                            modifier = Modifier.semantics {
                                // Screen readers get the display name in its own casing with a
                                // prefix, so a section named World is read as "Section: World"
                                // rather than the spaced capitals.
                                contentDescription =
                                    "Section: ${article.section.displayName}"
                            }
                        )
                        // This spacer sits inside the check, so a hidden label leaves no 12dp gap
                        // above the title.
                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // Title
                    Text(
                        text = article.title,
                        style = MaterialTheme.typography.headlineLarge.copy(
                            fontFamily = FontFamily.Serif,
                            lineHeight = 36.sp
                        ),
                        color = HeardNavy
                    )

                    // This gap is always added, even when the author line below is skipped.
                    Spacer(modifier = Modifier.height(12.dp))

                    // Author
                    if (article.author.isNotBlank()) {
                        // The raw author string only decides whether the line appears; the text
                        // shown is whatever cleanAuthor returns for it.
                        Text(
                            text = cleanAuthor(article.author),
                            style = MaterialTheme.typography.bodyMedium,
                            color = HeardTextPrimary,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    // Date and reading time
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The published date goes through DateParseUtil for display rather than
                        // being shown raw.
                        Text(
                            text = DateParseUtil.formatForDisplay(article.publishedDate),
                            style = MaterialTheme.typography.labelMedium,
                            color = HeardTextSecondary
                        )
                        // The separator uses the secondary text colour at 40% alpha so it reads
                        // lighter than the date and reading time beside it.
                        Text(
                            text = "•",
                            style = MaterialTheme.typography.labelMedium,
                            color = HeardTextSecondary.copy(alpha = 0.4f)
                        )
                        Text(
                            text = article.readingTimeLabel,
                            style = MaterialTheme.typography.labelMedium,
                            color = HeardTextSecondary
                        )
                    }

                    // The 16dp spacers on each side of a faint divider at 15% alpha set the
                    // metadata apart from the body.
                    Spacer(modifier = Modifier.height(16.dp))
                    HorizontalDivider(color = HeardTextSecondary.copy(alpha = 0.15f))
                    Spacer(modifier = Modifier.height(16.dp))

                    // Body content: full content if available, else summary.
                    val body = article.content.takeIf { it.isNotBlank() } ?: article.summary
                    // A content string that is empty or only whitespace falls back to the summary;
                    // the summary itself is not checked, so if both are blank this text is empty.
                    Text(
                        text = body,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            lineHeight = 28.sp
                        ),
                        color = HeardTextPrimary
                    )

                    // Category chips
                    if (article.categories.isNotEmpty()) {
                        // The spacer is inside the check, so an article with no categories has no
                        // extra 20dp before the closing divider.
                        Spacer(modifier = Modifier.height(20.dp))
                        // FlowRow wraps the chips onto new lines when they exceed the width, with
                        // 6dp gaps both ways.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            modifier = Modifier.semantics(mergeDescendants = true) {
                                // Merging descendants makes the row one accessibility node, so
                                // categories Politics and Economy are read once as "Categories:
                                // Politics, Economy".
                                contentDescription =
                                    "Categories: ${article.categories.joinToString(", ")}"
                            }
                        ) {
                            // The chips receive the whole article and build their content from it.
                            CategoryChips(article)
                        }
                    }

                    // These spacers and the divider separate the article content from the action
                    // buttons.
                    Spacer(modifier = Modifier.height(20.dp))
                    HorizontalDivider(color = HeardTextSecondary.copy(alpha = 0.15f))
                    Spacer(modifier = Modifier.height(20.dp))

                    // Action buttons
                    OutlinedButton(
                        onClick = {
                            val shareable = ShareableArticle.from(article)
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                // The plain-text type and the text in EXTRA_TEXT let any app that
                                // accepts shared text receive it; the chooser asks the user to
                                // pick a target each time instead of using a default app.
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, shareable.shareText)
                            }
                            context.startActivity(
                                Intent.createChooser(intent, "Share article")
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The label uses the accent colour, tying the outlined share button to the
                        // section styling.
                        ShareLabel(accentColor)
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // The only filled button uses the accent colour as its container, and opens
                    // articleURL in whatever app handles that URI.
                    Button(
                        onClick = {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW,
                                    Uri.parse(article.articleURL))
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accentColor
                        )
                    ) {
                        // The label content comes from the article passed in.
                        ReadArticleLabel(article)
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // Opens the newspaper's subscribe URL rather than the article's own link.
                    OutlinedButton(
                        onClick = {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW,
                                    Uri.parse(article.newspaper.subscribeURL))
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The label text is derived from the article.
                        SubscribeLabel(article)
                    }
                }
    }

}
