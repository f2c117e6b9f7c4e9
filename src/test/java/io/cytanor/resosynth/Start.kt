package io.cytanor.resosynth

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.puredata.android.service.PdService
import org.puredata.core.PdBase
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Android's part of a start under Robolectric, which creates no service for bindService: builds
 * PdService and hands its binder over for that component, grants the permissions when asked to,
 * then launches the real MainActivity.
 */
fun launchMainActivity(grantPermissions: Boolean): Pair<ActivityScenario<MainActivity>, PdService> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val service = Robolectric.buildService(PdService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PdService::class.java), service.onBind(null))
    if (grantPermissions) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    }
    return ActivityScenario.launch(MainActivity::class.java) to service
}

/**
 * The start: runs ResoSynth as a user does, lets the view model's 2 s poll run, saves the screen
 * to target/screen.png and prints what the engine did. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val (scenario, service) = launchMainActivity(grantPermissions = true)
        repeat(25) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val notification = shadowOf(service).lastForegroundNotification
        println("Patches opened: ${PdBase.openPatches().joinToString()}")
        println("Audio initialised: ${service.inputChannels} in, ${service.outputChannels} out; running: ${service.isRunning}")
        println("Notification: ${notification?.extras?.getString(Notification.EXTRA_TITLE)} / ${notification?.extras?.getString(Notification.EXTRA_TEXT)}")
        println("Screen saved to target/screen.png")
    }
}
