package com.g2k.heard.services

import android.content.Context

/**
 * Stand-in for the sign-in service, which is not rebuilt in this project. Nothing signs the reader
 * in, so the app runs signed out, as it does before any sign-in.
 */
object AuthManager {
    fun initialize(context: Context) {}
}
