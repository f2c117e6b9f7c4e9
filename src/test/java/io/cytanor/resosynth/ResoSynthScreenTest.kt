/*
 * Each test starts the app with permissions granted, finds widgets by their visible text, drives
 * them with taps, swipes and multi-finger touches, and then checks either the messages PdBase
 * recorded for a receiver or the view model's flows. Touch positions are in pixels, so the dp
 * helper scales by the rule's density. The view model is taken from the launched activity, so its
 * flows are the ones the screen updates.
 */
package io.cytanor.resosynth

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import kotlin.math.pow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.puredata.android.service.PdService
import org.puredata.core.PdBase
import org.robolectric.RobolectricTestRunner

/**
 * What each part of the screen does, with MainActivity launched as a user starts it and Pd's
 * stand-in behind it.
 */
@RunWith(RobolectricTestRunner::class)
class ResoSynthScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var service: PdService
    private lateinit var viewModel: ResoSynthViewModel

    @Before
    fun launch() {
        // The message list is static, so it is cleared before each launch and sent sees only this
        // test's messages.
        PdBase.messages().clear()
        val (scenario, pdService) = launchMainActivity(grantPermissions = true)
        service = pdService
        scenario.onActivity { viewModel = ViewModelProvider(it)[ResoSynthViewModel::class.java] }
    }

    /**
     * The argument lists of every message to that receiver, in send order.
     */
    private fun sent(receiver: String) = PdBase.messages().filter { it.receiver == receiver }.map { it.args }

    /**
     * Throws if nothing reached the receiver.
     */
    private fun lastFloat(receiver: String) = sent(receiver).last()[0] as Float

    private fun dp(value: Float) = value * rule.density.density

    private fun center(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center

    /**
     * A tap at a point of the root rather than on a node, so it lands on whatever key is drawn
     * there.
     */
    private fun touch(point: Offset) = rule.onRoot().performTouchInput {
        down(point)
        up()
    }

    /** A Control's knob is centred 80dp above the bottom of its title (see Control and RotaryKnob). */
    private fun turnKnob(title: String, upDp: Float) {
        val bounds = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot
        val knob = Offset(bounds.center.x, bounds.bottom - dp(80f))
        // The knob maps a drag of its own 64dp height to its whole 0..100 range, so 20dp up moves
        // it by 20·100/64 = 31.25 units; a negative upDp turns it down.
        rule.onRoot().performTouchInput { swipe(knob, knob - Offset(0f, dp(upDp)), 300) }
        // Lets the value changes and the sends they trigger finish before the test reads them.
        rule.waitForIdle()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun engineButtonStopsAndStartsAudio() {
        waitForText("Engine on")
        rule.onNodeWithContentDescription("Voice Limit").performClick()
        waitForText("Engine off")
        assertFalse(service.isRunning)
        rule.onNodeWithContentDescription("Voice Limit").performClick()
        waitForText("Engine on")
        assertTrue(service.isRunning)
    }

    @Test
    fun keysPlayNotesPerFingerAndBlackKeysOnlyInTheirUpperPart() {
        val c4 = center("C4")
        val d4 = center("D4")
        val cSharp4 = center("C#4")
        rule.onRoot().performTouchInput {
            // Finger 0 presses C4 and slides to D4, which ends 60 and starts 62; finger 1 then
            // presses C#4, so notes follow each finger separately.
            down(0, c4)
            moveTo(0, d4)
            down(1, cSharp4)
            up(0)
            up(1)
            // Below the black key's 0.6 of the height the white key beneath answers.
            down(0, Offset(cSharp4.x - 1, c4.y))
            up(0)
        }
        // Each list is channel, MIDI pitch and velocity; 75 is the velocity before any turn, and
        // velocity 0 ends the note.
        assertEquals(
            listOf(listOf(0, 60, 75), listOf(0, 60, 0), listOf(0, 62, 75), listOf(0, 61, 75),
                listOf(0, 62, 0), listOf(0, 61, 0), listOf(0, 60, 75), listOf(0, 60, 0)),
            sent("notein")
        )
    }

    @Test
    fun octaveButtonsShiftByTwelveWithinTheEnds() {
        // The expected keys show that four presses from the C4 view stop at C6–B7, so presses past
        // the top end are ignored.
        repeat(4) { rule.onNodeWithText("+").performClick() }
        rule.onNodeWithText("C6").assertExists()
        rule.onNodeWithText("B7").assertExists()
        rule.onNodeWithText("B5").assertDoesNotExist()
        // Seven presses from C6 stop at C0, again ignoring the surplus.
        repeat(7) { rule.onNodeWithText("-").performClick() }
        rule.onNodeWithText("C0").assertExists()
        rule.onNodeWithText("C2").assertDoesNotExist()
        touch(center("C0"))
        // C0 sends pitch 12 while C4 sends 60, so each octave adds 12.
        assertEquals(listOf(listOf(0, 12, 75), listOf(0, 12, 0)), sent("notein"))
    }

    @Test
    fun aKeyHeldWhileTheOctaveChangesEndsItsNoteWhenLifted() {
        val c4 = center("C4")
        rule.onRoot().performTouchInput { down(0, c4) }
        rule.onNodeWithText("+").performTouchInput {
            down(1, center)
            up(1)
        }
        rule.onNodeWithText("C5").assertExists()
        rule.onRoot().performTouchInput { up(0) }
        // The note ends with pitch 60, the pitch it started with, not the 72 that C4's position
        // now shows as C5.
        assertEquals(listOf(listOf(0, 60, 75), listOf(0, 60, 0)), sent("notein"))
    }

    @Test
    fun latchKeepsANoteUntilItsKeyIsTouchedAgain() {
        // The latch must be the only toggleable node, or onNode throws.
        rule.onNode(isToggleable()).performClick()
        touch(center("C4"))
        // With latch on, lifting the finger sends no note-off.
        assertEquals(listOf(listOf(0, 60, 75)), sent("notein"))
        touch(center("C4"))
        assertEquals(listOf(listOf(0, 60, 75), listOf(0, 60, 0)), sent("notein"))
    }

    @Test
    fun velocityKnobSetsTheVelocityOfLaterNotes() {
        // 200dp up is more than three knob heights, so the value clamps at 100 and the note
        // carries velocity 100.
        turnKnob("Velocity", upDp = 200f)
        touch(center("C4"))
        assertEquals(listOf(0, 60, 100), sent("notein").first())
    }

    @Test
    fun curveDragSendsA512ValueWavetable() {
        // The curve editor stands left of the Overdrive control: 256dp wide, its canvas 108dp high
        // from 14dp below the top of the row.
        val overdrive = rule.onNodeWithText("Overdrive").fetchSemanticsNode().boundsInRoot
        // The curve's right edge, 44dp left of the Overdrive centre.
        val right = overdrive.center.x - dp(44f)
        val y = overdrive.bottom - dp(144f - 30f)
        // A level drag over almost the whole 256dp width, so most of the table is set to one
        // height.
        rule.onRoot().performTouchInput { swipe(Offset(right - dp(236f), y), Offset(right - dp(20f), y), 300) }
        rule.waitForIdle()

        // The whole drag must produce exactly one wavetable message.
        val wavetable = sent("wavetable").single()
        assertEquals(512, wavetable.size)
        assertTrue(wavetable.all { it as Float in 0f..1f })
        // The middle entry expects 1 − 16/108 ≈ 0.852, the drag height measured up from the canvas
        // bottom over its 108dp height, within 0.02.
        assertEquals(1f - 16f / 108f, wavetable[256] as Float, 0.02f)
        // The view model keeps exactly the values that were sent.
        assertEquals(wavetable, viewModel.curveValuesFlow.value.toList())
    }

    @Test
    fun overdriveKnobSendsATenth() {
        turnKnob("Overdrive", upDp = 20f)
        val overdrive = viewModel.waveshaperOverdriveFlow.value
        // Proves the knob moved before the scaling is compared.
        assertNotEquals(0f, overdrive)
        assertEquals(overdrive / 10, lastFloat("ws_drive"), 1e-4f)
    }

    @Test
    fun mixKnobSendsAFraction() {
        turnKnob("Mix", upDp = 20f)
        val mix = viewModel.waveshaperMixFlow.value
        assertNotEquals(0f, mix)
        assertEquals(mix / 100, lastFloat("ws_mix"), 1e-4f)
    }

    @Test
    fun bandpassKnobsSendExponentialCutoffAndWidth() {
        turnKnob("Cutoff", upDp = 20f)
        turnKnob("Width", upDp = -20f)
        val cutoff = viewModel.bandpassFrequencyFlow.value
        val width = viewModel.bandpassWidthFlow.value
        // The flows hold 0..1, so the Cutoff turn up and the Width turn down must land on opposite
        // sides of 0.5.
        assertTrue(cutoff > 0.5f && width < 0.5f)
        // Exponential 1.2..4000 Hz; for example, 0.5 maps to about 69.28.
        assertEquals(1.2f * (4000f / 1.2f).pow(cutoff), lastFloat("bandpass_cutoff"), 0.01f)
        // Exponential 1.2..26; for example, 0.25 maps to 1.2·(21.67)^0.25 ≈ 2.58.
        assertEquals(1.2f * (26f / 1.2f).pow(width), lastFloat("bandpass_width"), 1e-3f)
    }

    @Test
    fun delayKnobsSendLinearTimeAndUnscaledFeedback() {
        turnKnob("Time", upDp = 20f)
        turnKnob("Feedback", upDp = 20f)
        val time = viewModel.delayTimeFlow.value
        val feedback = viewModel.delayFeedbackFlow.value
        assertTrue(time > 0.5f && feedback > 0.4f)
        // Linear 1..3000 ms; for example, 0.6 maps to 1800.4.
        assertEquals(1f + time * 2999f, lastFloat("delay_time_ms"), 0.01f)
        assertEquals(feedback, lastFloat("delay_feedback"), 1e-6f)
    }

    @Test
    fun masterLowPassKnobSendsLinearCutoffLiftedByTen() {
        turnKnob("Low pass", upDp = 20f)
        val lowPass = viewModel.masterLowpassFlow.value
        assertTrue(lowPass > 0.3f)
        // Linear 1.3..2000 plus 10; for example, 0.5 maps to 1.3 + 999.35 + 10 = 1010.65.
        assertEquals(1.3f + lowPass * 1998.7f + 10f, lastFloat("master_lowpass"), 0.01f)
    }
}
