/*
 * Draws every public preview composable in one column inside a plain ComponentActivity, then
 * checks by their text that they rendered. The empty compose rule launches nothing itself; it
 * finds the content the scenario's activity sets.
 */
package io.cytanor.resosynth

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import io.cytanor.resosynth.ui.components.AudioEngineIndicatorOffPreview
import io.cytanor.resosynth.ui.components.AudioEngineIndicatorOnPreview
import io.cytanor.resosynth.ui.components.ControlPreview
import io.cytanor.resosynth.ui.controls.NoteControlsPreview
import io.cytanor.resosynth.ui.controls.StateControlPreviewOff
import io.cytanor.resosynth.ui.controls.StateControlPreviewOn
import io.cytanor.resosynth.ui.controls.WaveshaperControlsPreview
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun publicPreviewsRender() {
        // A plain activity to draw them in, as Android Studio's preview does.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // ComponentActivity is not an activity of this app, so it is registered with the package
        // manager first; otherwise ActivityScenario could not resolve it.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // setContent runs inside onActivity, on the main thread, before any node is looked up.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent {
            Column {
                AudioEngineIndicatorOnPreview()
                AudioEngineIndicatorOffPreview()
                ControlPreview()
                NoteControlsPreview()
                StateControlPreviewOn()
                StateControlPreviewOff()
                WaveshaperControlsPreview()
            }
        } }
        // The counts are exact, so a preview that drew nothing, or drew the label twice, fails
        // here.
        assertEquals(2, rule.onAllNodesWithText("Engine on").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("Engine off").fetchSemanticsNodes().size)
        rule.onNodeWithText("Velocity").assertExists()
        rule.onNodeWithText("Overdrive").assertExists()
    }
}
