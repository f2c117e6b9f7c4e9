package io.cytanor.resosynth.ui.preview

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import io.cytanor.resosynth.ui.theme.ResoSynthTheme

/** Shows a preview in the app's theme, on its background. */
@Composable
fun PreviewContainer(content: @Composable () -> Unit) {
    ResoSynthTheme {
        Surface(content = content)
    }
}
