/*
 * Renders a compact status column where an audio engine on/off indicator sits above a dimmed
 * warning icon button that passes taps to the caller. Two previews show the same control once in
 * each state.
 */
package io.cytanor.resosynth.ui.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.cytanor.resosynth.ui.components.AudioEngineIndicator
import io.cytanor.resosynth.ui.preview.PreviewContainer

/**
 * Stateless: `active` only drives the indicator, and `onClick` defaults to a no-op so callers such
 * as the previews can leave it out.
 */
@Composable
fun StateControl(
    active: Boolean,
    onClick: (() -> Unit) = { }
) {
    // The fixed 136dp height centres the column vertically, and the start padding keeps it 8dp off
    // the leading edge.
    Box(
        modifier = Modifier
            .height(136.dp)
            .padding(start = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AudioEngineIndicator(isOn = active)

            Spacer(Modifier.height(6.dp))

            // The 0.6 alpha dims the button whatever `active` is, so the warning icon is always
            // shown and always tappable.
            IconButton(
                onClick = { onClick() },
                modifier = Modifier
                    .size(32.dp)
                    .alpha(0.6f)
            ) {
                // The icon matches the 32dp button size, and screen readers announce it as "Voice
                // Limit".
                Icon(
                    imageVector = Icons.Rounded.WarningAmber,
                    contentDescription = "Voice Limit",
                    tint = Color.White,
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}

@Preview
@Composable
fun StateControlPreviewOn() {
    PreviewContainer {
        StateControl(active = true)
    }
}

/**
 * Passes no click handler, so taps in the preview do nothing.
 */
@Preview
@Composable
fun StateControlPreviewOff() {
    PreviewContainer {
        StateControl(active = false)
    }
}
