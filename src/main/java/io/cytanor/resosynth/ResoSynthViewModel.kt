/*
 * Keeps the synth's control settings as StateFlows that the UI can observe, and passes each change
 * on to a single ResSound instance. Each setter launches a coroutine on viewModelScope that first
 * updates its flow and then calls the matching ResSound method, so observers see the new value
 * even if the engine call is slow. A background loop refreshes the engine-running flag every two
 * seconds. The latch setting is kept only here, while note events go straight to ResSound on the
 * caller's thread.
 */
package io.cytanor.resosynth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.cytanor.resosynth.ui.WAVESHAPER_ARR_SIZE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ResoSynthViewModel: ViewModel() {

    /**
     * The default curve is a linear ramp where element i is i / (size - 1). For example, a size of
     * 5 gives 0, 0.25, 0.5, 0.75 and 1.
     */
    private val _curveValuesFlow = MutableStateFlow<FloatArray>(
        FloatArray(WAVESHAPER_ARR_SIZE) { i -> i.toFloat() / (WAVESHAPER_ARR_SIZE - 1) })
    val curveValuesFlow: StateFlow<FloatArray> = _curveValuesFlow.asStateFlow()

    private val _audioEngineRunningFlow = MutableStateFlow(false)
    val audioEngineRunningFlow: StateFlow<Boolean> = _audioEngineRunningFlow.asStateFlow()

    private val _waveshaperOverdriveFlow = MutableStateFlow(0F)
    val waveshaperOverdriveFlow: StateFlow<Float> = _waveshaperOverdriveFlow.asStateFlow()

    private val _bandpassFrequencyFlow = MutableStateFlow(0.5F)
    val bandpassFrequencyFlow: StateFlow<Float> = _bandpassFrequencyFlow.asStateFlow()

    private val _bandpassWidthFlow = MutableStateFlow(0.5F)
    val bandpassWidthFlow: StateFlow<Float> = _bandpassWidthFlow.asStateFlow()

    private val _delayTimeFlow = MutableStateFlow(0.5F)
    val delayTimeFlow: StateFlow<Float> = _delayTimeFlow.asStateFlow()

    private val _delayFeedbackFlow = MutableStateFlow(0.4F)
    val delayFeedbackFlow: StateFlow<Float> = _delayFeedbackFlow.asStateFlow()

    /**
     * Unlike the fractional defaults of the other controls, velocity starts at 75.
     */
    private val _keyVelocityFlow = MutableStateFlow(75F)
    val keyVelocityFlow: StateFlow<Float> = _keyVelocityFlow.asStateFlow()

    private val _waveshaperMixFlow = MutableStateFlow(0F)
    val waveshaperMixFlow: StateFlow<Float> = _waveshaperMixFlow.asStateFlow()

    private val _latchOnFlow = MutableStateFlow(false)
    val latchOnFlow: StateFlow<Boolean> = _latchOnFlow.asStateFlow()

    private val _masterLowpassFlow = MutableStateFlow(0.3F)
    val masterLowpassFlow: StateFlow<Float> = _masterLowpassFlow.asStateFlow()


    val resSound: ResSound = ResSound()

    init {
        // Poll the audio engine state every two seconds
        viewModelScope.launch(Dispatchers.Default) {
            // The loop ends only when viewModelScope is cancelled as the ViewModel is cleared, and
            // delay is where that cancellation takes effect. Because of the polling interval, the
            // flag can lag a start or stop by up to two seconds.
            while(true) {
                _audioEngineRunningFlow.value = resSound.running()
                delay(2000)
            }
        }
    }

    fun setContext(context: Context){
        resSound.setContext(context)
    }

    fun startAudio(context: Context){
        // The engine starts on the IO dispatcher and nothing waits for it, so this method returns
        // before audio is running.
        viewModelScope.launch (Dispatchers.IO){
            resSound.startAudio(context)
        }
    }

    fun stopAudio(){
        viewModelScope.launch (Dispatchers.IO){
            resSound.stopAudio()
        }
    }

    fun updateWaveshaper(values: FloatArray){
        viewModelScope.launch {
            // StateFlow compares FloatArrays by reference, so setting the same array instance
            // again after changing its contents does not notify collectors. ResSound still
            // receives the values in that case.
            _curveValuesFlow.value = values
            resSound.updateWaveshaper(values)
        }
    }

    fun setWaveshaperOverdrive(overdrive: Float){
        viewModelScope.launch {
            _waveshaperOverdriveFlow.value = overdrive
            resSound.setWaveshaperOverdrive(overdrive)
        }
    }

    fun setBandpassFrequency(normalisedFrequency: Float){
        viewModelScope.launch {
            _bandpassFrequencyFlow.value = normalisedFrequency
            resSound.setBandpassFrequency(normalisedFrequency)
        }
    }

    fun setBandpassWidth(normalisedWidth: Float){
        viewModelScope.launch {
            _bandpassWidthFlow.value = normalisedWidth
            resSound.setBandpassWidth(normalisedWidth)
        }
    }

    fun setDelayTime(normalisedTime: Float){
        viewModelScope.launch {
            _delayTimeFlow.value = normalisedTime
            resSound.setDelayTime(normalisedTime)
        }
    }

    fun setDelayFeedback(normalisedFeedback: Float){
        viewModelScope.launch {
            _delayFeedbackFlow.value = normalisedFeedback
            resSound.setDelayFeedback(normalisedFeedback)
        }
    }

    fun setMasterLowpass(masterLowpass: Float){
        viewModelScope.launch {
            _masterLowpassFlow.value = masterLowpass
            resSound.setMasterLowpass(masterLowpass)
        }
    }

    fun setKeyVelocity(velocity: Float){
        viewModelScope.launch {
            _keyVelocityFlow.value = velocity
            resSound.setKeyVelocity(velocity)
        }
    }

    fun setWaveshaperMix(mix: Float){
        viewModelScope.launch {
            _waveshaperMixFlow.value = mix
            resSound.setWaveshaperMix(mix)
        }
    }

    /**
     * Latch is only stored in the flow and is not sent to ResSound here.
     */
    fun setLatchOn(latch: Boolean){
        _latchOnFlow.value = latch
    }

    /**
     * Note events are not launched in a coroutine, so the ResSound call runs on whatever thread
     * calls this method.
     */
    fun noteOn(midiNote: Int){
        resSound.sendNoteOn(midiNote)
    }

    fun noteOff(midiNote: Int){
        resSound.sendNoteOff(midiNote)
    }

    /**
     * This call does not touch the polling coroutine, which keeps running until the ViewModel is
     * cleared.
     */
    fun unbindAndDisconnect(context: Context){
        resSound.disconnect(context)
    }
}
