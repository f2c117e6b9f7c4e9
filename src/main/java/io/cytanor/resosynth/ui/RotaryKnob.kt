package io.cytanor.resosynth.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

/**
 * A dial on the 0..100 scale. Dragging up turns it up and dragging down turns it down; a drag the
 * height of the knob covers the whole range. Holds no state: each new value goes to
 * onValueChange, and the caller passes it back as value.
 */
@Composable
fun RotaryKnob(formattedValue: String, value: Float, onValueChange: (Float) -> Unit) {
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val dialColor = MaterialTheme.colorScheme.surfaceVariant
    val pointerColor = MaterialTheme.colorScheme.primary

    Box(
        modifier = Modifier
            .size(64.dp)
            .pointerInput(Unit) {
                var dragValue = 0f
                detectVerticalDragGestures(onDragStart = { dragValue = currentValue }) { change, dragAmount ->
                    change.consume()
                    dragValue = (dragValue - dragAmount * 100f / size.height).coerceIn(0f, 100f)
                    currentOnValueChange(dragValue)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val radius = size.minDimension / 2f
            drawCircle(dialColor, radius)
            drawCircle(pointerColor, radius, style = Stroke(width = 1.dp.toPx()))
            // 0 points down-left (225°) and 100 down-right (-45°), turning clockwise over the top.
            val angle = Math.toRadians(225.0 - 270.0 * value.coerceIn(0f, 100f) / 100.0)
            val tip = Offset((cos(angle) * radius * 0.8f).toFloat(), (-sin(angle) * radius * 0.8f).toFloat())
            drawLine(pointerColor, center, center + tip, strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
        }
        Text(text = formattedValue, fontSize = 11.sp)
    }
}
