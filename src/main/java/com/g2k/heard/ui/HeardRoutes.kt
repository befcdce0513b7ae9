/*
 * Holds the navigation route strings. ARTICLE_DETAIL is a pattern with an articleId placeholder,
 * and articleDetail fills it, so "abc" gives "articleDetail/abc".
 */
package com.g2k.heard.ui

object HeardRoutes {
    const val FEED = "feed"
    const val SEARCH = "search"
    const val RADIO = "radio"
    const val GOVERNMENT = "government"
    const val MORE = "more"
    const val SAVED = "saved"
    const val SETTINGS = "settings"
    const val ARTICLE_DETAIL = "articleDetail/{articleId}"
    const val LOGIN = "login"
    const val PAYWALL = "paywall"

    fun articleDetail(articleId: String) = "articleDetail/$articleId"
}
