package io.cytanor.resosynth.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The titled frame around a group of controls. The title sits in the top strip that the controls'
 * own padding leaves free, so the frame adds no height to the row.
 */
@Composable
fun ControlContainer(title: String, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .padding(2.dp)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
    ) {
        content()
        Text(text = title, modifier = Modifier.align(Alignment.TopCenter).padding(top = 2.dp), fontSize = 10.sp)
    }
}
