package com.g2k.heard.data.models

/** The plain text an article is shared as: its headline, its paper and its link. */
data class ShareableArticle(
    val title: String,
    val paperName: String,
    val url: String,
) {
    val shareText: String get() = "$title ($paperName)\n$url"

    companion object {
        fun from(article: Article) = ShareableArticle(article.title, article.newspaper.displayName, article.articleURL)
    }
}
