/*
 * Drives a Pure Data engine running in a bound PdService: it keeps the service and a context,
 * loads two patches once the service connects, and sends notes and control values to named Pd
 * receivers. setContext has to be called before the service connects, because initPd does nothing
 * without a context. Each control setter either scales its input or maps a normalised value
 * through a util helper before it sends a float. Note messages use the stored velocity.
 */
package io.cytanor.resosynth

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import io.cytanor.resosynth.util.mapNormalised
import io.cytanor.resosynth.util.mapNormalisedLinear
import java.io.IOException
import org.puredata.android.service.PdService
import org.puredata.core.PdBase
import org.puredata.core.PdReceiver
import org.puredata.core.utils.IoUtils

class ResSound {
    private var pdService: PdService? = null
    private var context: Context? = null


    fun setContext(context: Context){
        this.context = context
    }

    @SuppressLint("StaticFieldLeak")
    val pdConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            // The binder is cast to PdService.PdBinder, so a binder from any other service would
            // throw ClassCastException.
            pdService = (service as PdService.PdBinder).service
            initPd()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    val pdReceiver = object : PdReceiver {

        override fun print(s: String?) {
            println("PD: print: $s")
        }

        override fun receiveBang(source: String?) {
            println("PD: receiveBang: $source")
        }

        override fun receiveFloat(source: String?, x: Float) {
            println("PD: receiveFloat: $source: $x")
        }

        override fun receiveSymbol(source: String?, symbol: String?) {
            println("PD: receiveSymbol: $source: $symbol")
        }

        override fun receiveList(source: String?, vararg args: Any?) {
            println("PD: receiveList: $source: $args")
        }

        override fun receiveMessage(source: String?, symbol: String?, vararg args: Any?) {
            println("PD: receiveMessage: $source: $symbol: $args")
        }
    }

    private fun initPd() {
        // If no context is set, no patch is loaded and audio is not started, and nothing is
        // reported.
        var context = this.context
        if(context != null){
            try{
                PdBase.setReceiver(pdReceiver)
                PdBase.subscribe("android")

                // extractResource copies each raw resource into a file in cacheDir, which
                // openPatch then loads. orlsynth is opened before synth.
                var stream = context.resources.openRawResource(R.raw.orlsynth)
                PdBase.openPatch(IoUtils.extractResource(stream, "orlsynth.pd", context.cacheDir))

                stream = context.resources.openRawResource(R.raw.synth)
                PdBase.openPatch(IoUtils.extractResource(stream, "synth.pd", context.cacheDir))

                startAudio(context)

            } catch (e: Exception) {
                println("PD: initPd: $e ")
            }
        }
    }

    /**
     * Returns false until the service has connected.
     */
    fun running(): Boolean = pdService?.isRunning() ?: false

    fun startAudio(context: Context) {
        try {
            // Sets up one input channel and one output channel. The negative sample rate and
            // buffer size leave those to PdService's defaults. Both calls do nothing while
            // pdService is null, which is why initPd calls this again after the connection.
            pdService?.initAudio(-1, 1, 1, -1f)
            // Runs audio in the foreground with a notification whose intent reopens MainActivity.
            pdService?.startAudio(Intent(context, MainActivity::class.java),
                    R.drawable.ic_launcher_foreground,
                    "Resonance",
                    "Return to Resonance.")
        } catch (e: IOException) {
            println("PD: startAudio: $e ")
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun disconnect(context: Context){
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, so
            // ignoring it lets repeated calls pass.
            context.unbindService(pdConnection)
        } catch(iae: IllegalArgumentException) {
        }
    }

    fun stopAudio() = pdService?.stopAudio()

    fun updateWaveshaper(values: FloatArray){
        // The whole array goes to the "wavetable" receiver as one list, and a return value of 0
        // means it was sent.
        var errorCode = PdBase.sendList("wavetable", *values.toTypedArray())
        if(errorCode == 0)println("RES: updateWaveshaper: SUCCESS") else println("RES: updateWaveshaper: ERROR: $errorCode")
    }

    fun setWaveshaperOverdrive(overdrive: Float) {
        // Scales by a tenth, so an input of 25 sends 2.5.
        PdBase.sendFloat("ws_drive", overdrive / 10)
    }

    /**
     * The velocity is used by later note-ons and is truncated to Int, so 99.7 plays at 99.
     */
    private var velocity = 75.0f
    fun setKeyVelocity(velocity: Float){
        println("ResSound: setKeyVelocity: $velocity")
        this.velocity = velocity
    }

    fun setWaveshaperMix(mix: Float) {
        // Converts a percentage to a fraction, so 50 sends 0.5.
        PdBase.sendFloat("ws_mix", mix / 100)
    }

    fun sendNoteOn(midiNote: Int){
        println("ResSound: sendNoteOn: $midiNote")
        // All notes go out on channel 0.
        PdBase.sendNoteOn(0, midiNote, velocity.toInt())
    }

    fun sendNoteOff(midiNote: Int){
        println("ResSound: sendNoteOff: $midiNote")
        // A note-on with velocity 0 is the MIDI way to end a note.
        PdBase.sendNoteOn(0, midiNote, 0)
    }

    fun setBandpassFrequency(frequencyN: Float){
        var frequency = mapNormalised(frequencyN, 1.2f, 4000f)
        PdBase.sendFloat("bandpass_cutoff", frequency)
    }

    fun setBandpassWidth(widthN: Float){
        var width = mapNormalised(widthN, 1.2f, 26f)
        PdBase.sendFloat("bandpass_width", width)
    }

    fun setDelayTime(timeN: Float){
        var time = mapNormalisedLinear(timeN, 1f, 3000f)
        PdBase.sendFloat("delay_time_ms", time)
    }

    fun setDelayFeedback(feedback: Float){
        // The feedback value is sent without scaling.
        PdBase.sendFloat("delay_feedback", feedback)
    }

    fun setMasterLowpass(cutoffN: Float){
        var cutoff = mapNormalisedLinear(cutoffN, 1.3f, 2000f)
        // Shifts the mapped cutoff up by 10, so a mapped 500 is sent as 510.
        cutoff += 10
        PdBase.sendFloat("master_lowpass", cutoff)
    }
}
