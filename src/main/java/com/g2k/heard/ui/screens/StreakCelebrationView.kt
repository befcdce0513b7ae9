package com.g2k.heard.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.g2k.heard.services.StreakStore
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.HeardType

/** The milestone overlay: the reader's current streak over a dimmed app, until dismissed. */
@Composable
fun StreakCelebrationView(onDismiss: () -> Unit) {
    val streak by StreakStore.currentStreak.collectAsState()
    Box(
        // The scrim's pointer handler keeps taps from reaching the screen underneath.
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).pointerInput(Unit) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.background(HeardSurface, RoundedCornerShape(16.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("$streak-day streak!", style = HeardType.masthead, color = HeardNavy)
            Text("You've opened Heard $streak days in a row.", style = MaterialTheme.typography.bodyMedium, color = HeardTextSecondary)
            Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = HeardGold)) { Text("Dismiss") }
        }
    }
}
