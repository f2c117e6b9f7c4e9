/*
 * Builds a "Note" panel with a latch switch and a velocity knob, laid out side by side in a row.
 * Neither control keeps its own state: each shows the value passed in and reports user changes
 * through a callback. The caller has to store the new value and recompose with it, or the control
 * will not move.
 */
package io.cytanor.resosynth.ui.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.cytanor.resosynth.ui.RotaryKnob
import io.cytanor.resosynth.ui.components.Control
import io.cytanor.resosynth.ui.components.ControlContainer
import io.cytanor.resosynth.ui.preview.PreviewContainer

@Composable
fun NoteControls(
    latchOn: Boolean,
    noteVelocity: Float,
    onLatch: (Boolean) -> Unit,
    onVelocity: (Float) -> Unit
){
    ControlContainer("Note"){
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
            Control(title = "Latch"){
                Switch(
                    checked = latchOn,
                    onCheckedChange = { onLatch(it) }
                )
            }
            // Keeps a 4 dp gap between the latch and velocity controls.
            Spacer(modifier = Modifier.width(4.dp))
            Control(title = "Velocity"){
                RotaryKnob(
                    "",
                    value = noteVelocity,
                    onValueChange = { onVelocity(it) }
                )
            }
        }
    }
}

@Preview
@Composable
fun NoteControlsPreview(){
    PreviewContainer {
        // The callbacks do nothing, so the preview always shows the fixed latch and velocity
        // values given here.
        NoteControls(
            latchOn = true,
            noteVelocity = 64f,
            onLatch = {},
            onVelocity = { }
        )
    }
}
