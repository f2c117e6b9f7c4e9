/*
 * Sets up the synth screen, keeps the display on and binds the Pure Data audio service through the
 * sound object's connection held by the view model. Audio is started through the view model in one
 * of two ways: right away when every needed permission is already held, or in the permission
 * callback once each requested permission is granted. Audio is stopped in onStop, and onDestroy
 * leaves unbinding to the view model.
 */
package io.cytanor.resosynth

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import io.cytanor.resosynth.ui.ResoSynthScreen
import org.puredata.android.io.AudioParameters
import org.puredata.android.service.PdPreferences
import org.puredata.android.service.PdService

class MainActivity : ComponentActivity() {

    private val viewModel: ResoSynthViewModel by viewModels()

    /**
     * The launcher is registered as a property initialiser because registerForActivityResult must
     * be called before the activity reaches the started state.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        var allGranted = true
        permissions.forEach { (permission, granted) ->
            Log.d("MainActivity", "$permission granted: $granted")
            if (!granted) allGranted = false
        }

        // If any permission is denied, audio is not started here and nothing asks again.
        if (allGranted) {
            viewModel.startAudio(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The screen stays on while the activity is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        requestPermissions()

        viewModel.setContext(this)
        bindPDService()

        setContent {
            ResoSynthScreen(viewModel)
        }
    }

    override fun onStop() {
        super.onStop()
        // Audio stops each time the activity stops being visible.
        viewModel.stopAudio()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.unbindAndDisconnect(this)
    }

    private fun bindPDService() {
        // Any exception from the setup or the bind is only printed.
        try {
            AudioParameters.init(this)
            PdPreferences.initPreferences(applicationContext)
            // BIND_AUTO_CREATE creates the service if needed, and its connection callback then
            // runs the sound object's setup.
            bindService(Intent(this, PdService::class.java), viewModel.resSound.pdConnection, BIND_AUTO_CREATE)
        } catch (e: Exception) {
            println("PD: bindPDService: $e ")
        }
    }

    private fun requestPermissions() {
        val permissionsToRequest = mutableListOf<String>()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
        }

        // POST_NOTIFICATIONS exists only from API 33, so it is checked only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        if (permissionsToRequest.isNotEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            viewModel.startAudio(this)
        }
    }
}
