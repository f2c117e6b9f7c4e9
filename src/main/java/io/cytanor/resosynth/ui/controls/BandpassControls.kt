/*
 * Draws a titled pair of rotary knobs for a bandpass filter's cutoff and width. It holds no state
 * of its own: the current values come in as parameters, and each knob's change goes to its
 * matching callback, so the caller must store the new value and recompose for the knob to move.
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
fun BandpassControls(cutoff: Float, onCutoff: (Float) -> Unit, width: Float, onWidth: (Float) -> Unit){
    ControlContainer(title = "Bandpass") {
        Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Control("Cutoff") {
                RotaryKnob("", value = cutoff, onValueChange = { onCutoff(it) })
            }
            // A fixed 4dp gap keeps the two left-aligned controls from touching.
            Spacer(Modifier.width(4.dp))
            Control("Width") {
                RotaryKnob("", value = width, onValueChange = { onWidth(it) })
            }
        }
    }
}
