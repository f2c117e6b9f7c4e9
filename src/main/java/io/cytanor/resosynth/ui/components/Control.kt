/*
 * Lays out a control as a fixed-height slot, with its content centered above a small caption at
 * the bottom.
 */
package io.cytanor.resosynth.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.resosynth.ui.preview.PreviewContainer

@Composable
fun Control(title: String, height: Dp = 136.dp, content: @Composable () -> Unit){
    // Padding comes before height, so the 8dp lies outside the 136dp default, and BottomCenter
    // puts the title on the bottom edge.
    Box(modifier = Modifier.padding(8.dp).height(height), contentAlignment = Alignment.BottomCenter) {
        Box(modifier = Modifier
            .fillMaxHeight()
            .padding(bottom = 24.dp), contentAlignment = Alignment.Center) {
            content()
        }
        Text(text = title, fontSize = 11.sp)
    }
}

@Preview
@Composable
fun ControlPreview(){
    // Shows an empty container, so Control itself is not rendered in this preview.
    PreviewContainer {
    }
}
