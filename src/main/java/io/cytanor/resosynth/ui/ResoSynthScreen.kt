/*
 * Builds the synth's main screen by collecting the view model's state flows as Compose state and
 * showing them in a fixed-height, horizontally scrolling row of control panels above a piano
 * keyboard. Each control reports edits through a lambda that calls the matching view model setter,
 * so the flows remain the single source of the values shown. Bandpass, delay and master low-pass
 * values are multiplied by 100 for display and divided by 100 when sent back.
 */
package io.cytanor.resosynth.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.cytanor.resosynth.ResoSynthViewModel
import io.cytanor.resosynth.ui.controls.BandpassControls
import io.cytanor.resosynth.ui.controls.DelayControls
import io.cytanor.resosynth.ui.controls.MasterControls
import io.cytanor.resosynth.ui.controls.NoteControls
import io.cytanor.resosynth.ui.controls.StateControl
import io.cytanor.resosynth.ui.controls.WaveshaperControls
import io.cytanor.resosynth.ui.theme.LightKeyboardTheme
import io.cytanor.resosynth.ui.theme.ResoSynthTheme

@Composable
fun ResoSynthScreen(viewModel: ResoSynthViewModel) {

    // Each collectAsState reads the flow's current value and recomposes this screen whenever the
    // flow emits, so the panels always redraw from view model state rather than keeping their own
    // copies.
    val curveValues by viewModel.curveValuesFlow.collectAsState()
    val waveshaperOverdrive by viewModel.waveshaperOverdriveFlow.collectAsState()
    val bandpassFrequency by viewModel.bandpassFrequencyFlow.collectAsState()
    val bandpassWidth by viewModel.bandpassWidthFlow.collectAsState()
    val delayTime by viewModel.delayTimeFlow.collectAsState()
    val delayFeedback by viewModel.delayFeedbackFlow.collectAsState()
    val masterLowPass by viewModel.masterLowpassFlow.collectAsState()
    val keyVelocity by viewModel.keyVelocityFlow.collectAsState()
    val waveshaperMix by viewModel.waveshaperMixFlow.collectAsState()
    val audioRunning by viewModel.audioEngineRunningFlow.collectAsState()
    val latchOn by viewModel.latchOnFlow.collectAsState()
    // The context is read here during composition because LocalContext can only be read in
    // composable scope, while the start-audio click lambda that needs it runs later, outside
    // composition.
    val context = LocalContext.current

    ResoSynthTheme {
        Scaffold(modifier = Modifier.fillMaxSize()) {

            // Applying the Scaffold's inner padding keeps the content clear of the space the
            // Scaffold reserves.
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(it)) {

                Column(modifier = Modifier.fillMaxSize()) {
                    // The row has a fixed 156 dp height, so the keyboard below, which fills the
                    // Column, gets the remaining height; panels wider than the screen scroll
                    // horizontally.
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(156.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        item {
                            // The toggle branches on audioRunning as of the last recomposition,
                            // stopping audio when it was running and starting it otherwise.
                            StateControl(audioRunning) {
                                if (audioRunning) {
                                    viewModel.stopAudio()
                                } else {
                                    viewModel.startAudio(context)
                                }
                            }
                        }

                        item {
                            NoteControls(latchOn, keyVelocity, {
                                viewModel.setLatchOn(it)
                            }, {
                                viewModel.setKeyVelocity(it)
                            })
                        }

                        item {
                            WaveshaperControls(curveValues, {
                                viewModel.updateWaveshaper(it)
                            }, waveshaperOverdrive, {
                                viewModel.setWaveshaperOverdrive(it)
                            }, waveshaperMix, {
                                viewModel.setWaveshaperMix(it)
                            })
                        }

                        item {
                            // The view model value is scaled by 100 for the control and the
                            // control's value divided by 100 on the way back, for example 0.25 is
                            // shown as 25 and a set value of 40 is stored as 0.4; both directions
                            // must use the same factor or values would drift.
                            BandpassControls(bandpassFrequency * 100f, {
                                viewModel.setBandpassFrequency(it / 100f)
                            }, bandpassWidth * 100f, {
                                viewModel.setBandpassWidth(it / 100f)
                            })
                        }

                        item {
                            // Delay time and feedback use the same 100× round trip as the bandpass
                            // controls.
                            DelayControls(delayTime * 100f, {
                                viewModel.setDelayTime(it / 100f)
                            }, delayFeedback * 100f, {
                                viewModel.setDelayFeedback(it / 100f)
                            })
                        }

                        item {
                            // The master low-pass value also uses the 100× round trip.
                            MasterControls(masterLowPass * 100f, {
                                viewModel.setMasterLowpass(it / 100f)
                            })
                        }
                    }

                    // The keyboard theme is nested inside ResoSynthTheme, so only the keyboard
                    // uses its values.
                    LightKeyboardTheme {
                        // Each start and end event is logged and then forwarded to noteOn or
                        // noteOff.
                        PianoKeyboard(
                            modifier = Modifier.fillMaxSize(),
                            latchOn = latchOn,
                            onNoteStart = { note ->
                                Log.d("PianoKeyboard", "Note ON: $note")
                                viewModel.noteOn(note)
                            },
                            onNoteEnd = { note ->
                                Log.d("PianoKeyboard", "Note OFF: $note")
                                viewModel.noteOff(note)
                            }
                        )
                    }
                }
            }
        }
    }
}
