/*
 * Draws a small four-bar level meter whose bars pulse while audio plays and rest short when it
 * stops. One infinite transition drives four float animations that swing between 0.2 and 1.0 and
 * back. Each swing lasts 400 ms, and each bar's start is offset 80 ms more than the one before, so
 * the peaks ripple from left to right. The chosen values become bar heights in a centred row.
 */
package com.g2k.heard.ui.screens.radio

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RadioWaveIndicator(
    isPlaying: Boolean,
    color: Color,
    modifier: Modifier = Modifier
) {
    // A single transition gives all four bars one clock, so their fixed offsets keep them in step
    // with each other.
    val infiniteTransition = rememberInfiniteTransition(label = "radio_wave")
    
    val bar1 by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(400, delayMillis = 0),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bar0"
    )
    
    val bar2 by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(400, delayMillis = 80),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bar1"
    )
    
    val bar3 by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(400, delayMillis = 160),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bar2"
    )
    
    val bar4 by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(400, delayMillis = 240),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bar3"
    )

    // The paused value equals the animations' lowest value, so stopped bars match the shortest
    // moving bar.
    val bars = if (isPlaying) listOf(bar1, bar2, bar3, bar4) else listOf(0.2f, 0.2f, 0.2f, 0.2f)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        bars.forEach { height ->
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(8.dp + (20.dp * height))
                    .background(color, RoundedCornerShape(2.dp))
            )
        }
    }
}
