/*
 * Builds a waveshaper panel in which a curve editor for the shaping array sits beside an overdrive
 * knob and a mix knob, all in one titled container. State is hoisted: the panel only shows the
 * values it is given and hands each edit to the matching callback, so the caller must pass the
 * changed values back in for the controls to move. A preview draws the panel with a straight ramp,
 * zero overdrive and full mix.
 */
package io.cytanor.resosynth.ui.controls

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.cytanor.resosynth.ui.ArrayEdit
import io.cytanor.resosynth.ui.RotaryKnob
import io.cytanor.resosynth.ui.WAVESHAPER_ARR_SIZE
import io.cytanor.resosynth.ui.components.Control
import io.cytanor.resosynth.ui.components.ControlContainer
import io.cytanor.resosynth.ui.preview.PreviewContainer

@Composable
fun WaveshaperControls(
    values: FloatArray,
    onValuesChanged: (FloatArray) -> Unit,
    overdrive: Float,
    onOverdrive: (Float) -> Unit,
    mix: Float,
    onMix: (Float) -> Unit){
    ControlContainer(
        title = "Waveshaper"
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // The curve editor gets a fixed 256 by 136 dp box, and the padding applied after the
            // height takes 12 dp from it, leaving 124 dp for the curve.
            ArrayEdit(
                curveValues = values,
                onValuesChanged = onValuesChanged,
                modifier = Modifier
                    .height(136.dp)
                    .width(256.dp)
                    .padding(top = 6.dp, bottom = 6.dp)
            )

            Spacer(modifier = Modifier.width(4.dp))

            Control(title = "Overdrive") {
                RotaryKnob(
                    value = overdrive,
                    formattedValue = "",
                    onValueChange = onOverdrive
                )
            }

            Spacer(modifier = Modifier.width(4.dp))

            Control(title = "Mix") {
                RotaryKnob(
                    value = mix,
                    formattedValue = "",
                    onValueChange = onMix
                )
            }
        }
    }
}

@Preview
@Preview(uiMode = UI_MODE_NIGHT_YES, showBackground = true)
@Composable
fun WaveshaperControlsPreview(){
    PreviewContainer{
        WaveshaperControls(
            values = baseWaveshape.samples,
            onValuesChanged = {},
            overdrive = 0f,
            onOverdrive = {},
            mix = 1f,
            onMix = {}
        )
    }
}

// The straight ramp that the view model starts with.
private object baseWaveshape {
    /**
     * Sample i is i / (size - 1), so the first value is 0 and the last is exactly 1; a size of 5
     * gives 0, 0.25, 0.5, 0.75, 1.
     */
    val samples = FloatArray(WAVESHAPER_ARR_SIZE) { i -> i.toFloat() / (WAVESHAPER_ARR_SIZE - 1) }
}
