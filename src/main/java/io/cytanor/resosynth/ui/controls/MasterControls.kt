/*
 * Shows a "Master" panel with one low-pass knob; the caller owns the value and receives every
 * change through onLowPass.
 */
package io.cytanor.resosynth.ui.controls

import androidx.compose.runtime.Composable
import io.cytanor.resosynth.ui.RotaryKnob
import io.cytanor.resosynth.ui.components.Control
import io.cytanor.resosynth.ui.components.ControlContainer

@Composable
fun MasterControls(lowPass: Float, onLowPass: (Float) -> Unit) {
    ControlContainer(title = "Master") {
        Control("Low pass") { RotaryKnob("", lowPass, onValueChange = { onLowPass(it) }) }
    }
}
