/*
 * Shows a "Delay" panel with a time knob and a feedback knob side by side. It keeps no state of
 * its own: the caller passes in the current values and gets each knob change back through the
 * matching callback.
 */
package io.cytanor.resosynth.ui.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.cytanor.resosynth.ui.RotaryKnob
import io.cytanor.resosynth.ui.components.Control
import io.cytanor.resosynth.ui.components.ControlContainer

@Composable
fun DelayControls(time: Float, onTime: (Float) -> Unit, feedback: Float, onFeedback: (Float) -> Unit) {
    ControlContainer(title = "Delay") {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The knob's own label is left empty, and the name is given to Control instead.
            Control("Time") { RotaryKnob("", time, onValueChange = { onTime(it) }) }
            Spacer(modifier = Modifier.width(4.dp))
            Control("Feedback") { RotaryKnob("", feedback, onValueChange = { onFeedback(it) }) }
        }
    }
}
