/*
 * Shows the engine state as a small pill with the text turned sideways, tinted green when the flag
 * is on and red when it is off. The text is measured without limits, rotated 90 degrees, and given
 * to the parent with its width and height swapped, so it takes up a tall, narrow slot. Two
 * previews show each state.
 */
package io.cytanor.resosynth.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.resosynth.R

@Composable
fun AudioEngineIndicator(isOn: Boolean){
    // Background and padding come after the rotation in the chain, so the tinted pill turns
    // together with the text.
    Text(
        modifier = Modifier
            .rotateVertically()
            .background(if (isOn) Color.Green.copy(alpha = 0.35f) else Color.Red.copy(alpha = 0.35f), shape = RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        text = if (isOn) stringResource(R.string.engine_on) else stringResource(R.string.engine_off),
        fontSize = 11.sp
    )
}

// Rotates the content by 90 degrees and lays it out with width and height swapped.
private fun Modifier.rotateVertically() = this
    .then(Modifier.rotate(90f))
    .then(layout { measurable, constraints ->
        val placeable = measurable.measure(
            constraints.copy(minWidth = 0, maxWidth = Int.MAX_VALUE, minHeight = 0, maxHeight = Int.MAX_VALUE)
        )
        // Swapping the reported size makes the parent reserve vertical space. A 60x14 text becomes
        // a 14x60 slot.
        layout(placeable.height, placeable.width) {
            // For 60x14, x = -(30-7) = -23 and y = -(7-30) = 23. This puts the content's center at
            // (7, 30), which is the slot's center.
            placeable.place(
                x = -(placeable.width / 2 - placeable.height / 2),
                y = -(placeable.height / 2 - placeable.width / 2)
            )
        }
    })

@Preview(showBackground = true)
@Composable
fun AudioEngineIndicatorOnPreview() {
    // The fixed height leaves room for the tall, sideways indicator in the preview.
    Box(Modifier.height(100.dp)) {
        AudioEngineIndicator(true)
    }
}

@Preview(showBackground = true)
@Composable
fun AudioEngineIndicatorOffPreview() {
    Box(Modifier.height(100.dp)) {
        AudioEngineIndicator(false)
    }
}
