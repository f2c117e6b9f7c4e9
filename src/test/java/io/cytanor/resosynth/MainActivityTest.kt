/*
 * Robolectric tests that launch MainActivity through launchMainActivity, which returns the
 * activity scenario and the PdService the activity binds to. They check the permission request,
 * the patches opened, the channel counts passed to initAudio, the foreground notification and the
 * unbinding on destroy. Each test launches its own activity, and PdBase keeps its lists across
 * tests, so clearPd runs first.
 */
package io.cytanor.resosynth

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.puredata.android.service.PdService
import org.puredata.core.PdBase
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clearPd() {
        // The list is static and lives for the whole run, so without clearing it the equality at
        // launch would also see patches opened by earlier tests.
        PdBase.openPatches().clear()
    }

    /**
     * Polls for up to 5000 ms and fails the test if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000) { condition() }

    @Test
    fun launchAsksPermissionsOpensPatchesAndStartsAudio() {
        val (scenario, service) = launchMainActivity(grantPermissions = false)

        scenario.onActivity { activity ->
            assertEquals(
                listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
            )
        }
        // Both patches are extracted into the cache directory, and orlsynth.pd must be opened
        // before synth.pd.
        assertEquals(listOf(File(app.cacheDir, "orlsynth.pd"), File(app.cacheDir, "synth.pd")), PdBase.openPatches())
        assertEquals(1, service.inputChannels)
        assertEquals(1, service.outputChannels)
        assertTrue(service.isRunning)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Resonance", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Return to Resonance.", notification.extras.getString(Notification.EXTRA_TEXT))

        rule.onNodeWithText("Velocity").assertExists()
        rule.onNodeWithText("C4").assertExists()
        // The engine label is polled for, because it is only reached once audio has started.
        waitFor { rule.onAllNodesWithText(app.getString(R.string.engine_on)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun permissionAnswerStartsAudioOnlyWhenAllGranted() {
        // Runs twice: first with RECORD_AUDIO denied, then with every permission granted.
        for (denied in listOf(true, false)) {
            val (scenario, service) = launchMainActivity(grantPermissions = false)
            // Resets the running flag so the assertion below reflects only what the permission
            // answer started.
            service.stopAudio()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                val answers = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
                // Index 0 is RECORD_AUDIO, the first permission in the request checked by the
                // first test.
                if (denied) answers[0] = PackageManager.PERMISSION_DENIED
                @Suppress("DEPRECATION")
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers)
            }
            if (denied) {
                rule.waitForIdle()
                // A denial gives nothing to wait for, so a fixed pause lets any wrongly started
                // audio show before the check.
                Thread.sleep(200)
                assertFalse(service.isRunning)
            } else {
                waitFor { service.isRunning }
            }
            // Closes this round's activity so the next round launches a fresh one with a fresh
            // service.
            scenario.close()
        }
    }

    @Test
    fun stopStopsAudioAndDestroyUnbinds() {
        val (scenario, service) = launchMainActivity(grantPermissions = true)
        lateinit var connection: android.content.ServiceConnection
        // The connection is taken while the activity lives, so it can be looked up among the
        // unbound ones after close.
        scenario.onActivity { connection = ViewModelProvider(it)[ResoSynthViewModel::class.java].resSound.pdConnection }

        // Moving to CREATED runs onStop, and audio must already stop there, before any destroy.
        scenario.moveToState(Lifecycle.State.CREATED)
        waitFor { !service.isRunning }
        scenario.close()
        assertTrue(connection in shadowOf(app).unboundServiceConnections)
    }

    @Test
    fun destroyWithoutBindingDoesNotThrow() {
        // Binding to PdService fails and unbinding throws IllegalArgumentException; the test
        // passes when close does not throw and audio never starts.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PdService::class.java))
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true)
        val (scenario, service) = launchMainActivity(grantPermissions = true)
        assertFalse(service.isRunning)
        scenario.close()
    }
}
