package io.cytanor.resosynth.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// Number of draggable control points.
private const val NUM_CONTROL_POINTS = 32

// Number of samples in the resampled curve handed to onValuesChanged.
const val WAVESHAPER_ARR_SIZE = 512

/**
 * Waveshaper curve editor drawn as a curve over a dot grid.
 * Drag across the canvas to reshape the transfer curve.
 * Dragging sets the nearest control point and fills the control points crossed since the last
 * drag event with a straight line.
 */
@Composable
fun ArrayEdit(
    curveValues: FloatArray,                          // WAVESHAPER_ARR_SIZE values, 0→1
    onValuesChanged: ((FloatArray) -> Unit)? = null,  // fires when a drag ends
    modifier: Modifier = Modifier,
) {
    var controlPoints by remember { mutableStateOf(downsample(curveValues, NUM_CONTROL_POINTS)) }
    var displayValues by remember { mutableStateOf(curveValues) }

    val gridColor = MaterialTheme.colorScheme.outlineVariant
    val dotColor  = MaterialTheme.colorScheme.primary
    val borderColor = dotColor
    val backgroundColor = MaterialTheme.colorScheme.surface

    val shape = RoundedCornerShape(8.dp)

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(300.dp)
            .padding(8.dp)
            .clip(shape)
            .border(1.dp, borderColor, shape = shape)
            .background(backgroundColor)
            .pointerInput(curveValues) {
                // Keyed on the curveValues array instance, so passing a new array restarts gesture
                // detection; a new array with the same contents does not.
                detectDragGestures(
                    onDrag = { change, _ ->
                        change.consume()
                        val w = size.width.toFloat()
                        val h = size.height.toFloat()
                        val cpIdx  = xToCpIndex(w, change.position.x)
                        val newVal = yToValue(h, change.position.y)

                        // Smooth linear propagation: interpolate from the previous touched cp to the new one.
                        val prevCpIdx = xToCpIndex(w, change.previousPosition.x)
                        val prevVal   = yToValue(h, change.previousPosition.y)

                        val next = controlPoints.copyOf()
                        next[cpIdx] = newVal

                        // If moved more than one cp, draw straight lines through the crossed cps
                        if (prevCpIdx != cpIdx) {
                            // prevCpIdx != cpIdx here, so hi > lo and t never divides by zero.
                            // Example: previous cp 3 at 0.2 and new cp 6 at 0.8 gives cps 3..6 =
                            // 0.2, 0.4, 0.6, 0.8.
                            val lo = minOf(prevCpIdx, cpIdx)
                            val hi = maxOf(prevCpIdx, cpIdx)
                            // Values are ordered by index, not by drag direction, so leftward
                            // drags interpolate the same way.
                            val lv = if (prevCpIdx < cpIdx) prevVal else newVal
                            val rv = if (prevCpIdx < cpIdx) newVal else prevVal
                            for (i in lo..hi) {
                                val t = (i - lo).toFloat() / (hi - lo)
                                next[i] = lv + t * (rv - lv)
                            }
                        }

                        controlPoints = next
                    },
                    onDragEnd = {
                        val display = catmullRomResample(controlPoints, WAVESHAPER_ARR_SIZE)
                        displayValues = display
                        onValuesChanged?.invoke(display)
                    },

                )
            },
    ) {
        val w = size.width
        val h = size.height

        // Grid dots — square spacing: columns and rows derived from the cell size
        val cellSize = 14.dp.toPx()
        // Rounding keeps the cells near square. Example: w = 300 px with 14 px cells gives 21
        // columns of about 14.29 px. The floor of 1 avoids dividing by zero on a tiny canvas.
        val cols = (w / cellSize).roundToInt().coerceAtLeast(1)
        val rows = (h / cellSize).roundToInt().coerceAtLeast(1)
        val dxGrid = w / cols
        val dyGrid = h / rows
        val dotRadius = 1.dp.toPx()
        // Both ranges are inclusive, so dots land on both edges: cols + 1 per row.
        for (col in 0..cols) {
            for (row in 0..rows) {
                drawCircle(
                    color = gridColor,
                    radius = dotRadius,
                    center = Offset(col * dxGrid, row * dyGrid),
                )
            }
        }

        // Diagonal reference line from bottom-left to top-right
        drawLine(
            color = gridColor,
            start = Offset(0f, h),
            end = Offset(w, 0f),
            strokeWidth = 1.dp.toPx(),
        )

        // Curve: quadratic bezier through midpoints
        val pts = controlPoints
        if (pts.size >= 2) {
            val path = Path()
            // The size check above keeps this step from dividing by zero.
            val step = w / (pts.size - 1)
            path.moveTo(0f, yFor(h, pts, 0))
            for (i in 1 until pts.size) {
                val px = (i - 1) * step
                val py = yFor(h, pts, i - 1)
                val cx = i * step
                val cy = yFor(h, pts, i)
                // Each segment bends toward a control point and ends at the midpoint to the next,
                // so the drawn curve passes through midpoints, not the points.
                path.quadraticTo(px, py, (px + cx) / 2f, (py + cy) / 2f)
            }
            // The last segment runs straight to the final control point.
            path.lineTo((pts.size - 1) * step, yFor(h, pts, pts.size - 1))
            drawPath(path, dotColor, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

// --- Coordinate helpers ---

private fun xToCpIndex(totalWidth: Float, x: Float) =
    ((x / totalWidth) * (NUM_CONTROL_POINTS - 1)).roundToInt().coerceIn(0, NUM_CONTROL_POINTS - 1)

// y=0 → 1 (top),  y=height → 0 (bottom)
private fun yToValue(totalHeight: Float, y: Float) = (1f - (y / totalHeight)).coerceIn(0f, 1f)

// value → y pixel; 1 ↔ top, 0 ↔ bottom
private fun yFor(totalHeight: Float, values: FloatArray, i: Int) =
    totalHeight * (1f - values[i])

// Sample targetSize evenly-spaced points from a larger array using linear interpolation.
private fun downsample(values: FloatArray, targetSize: Int): FloatArray {
    // Arrays no longer than targetSize come back copied at their own length, not resized to
    // targetSize.
    if (values.size <= targetSize) return values.copyOf()
    return FloatArray(targetSize) { i ->
        val t = i.toFloat() / (targetSize - 1) * (values.size - 1)
        // At the last sample t equals size - 1, so capping lo at size - 2 keeps lo + 1 in range
        // with frac = 1.
        val lo = t.toInt().coerceIn(0, values.size - 2)
        val frac = t - lo
        values[lo] * (1f - frac) + values[lo + 1] * frac
    }
}

// Catmull-Rom spline resampling from NUM_CONTROL_POINTS back to outputSize.
// Passes through all control points and produces C1-continuous curvature between them.
// Endpoints are clamped (not extrapolated) so the curve stays within bounds.
private fun catmullRomResample(cp: FloatArray, outputSize: Int): FloatArray {
    // Needs at least two control points; with fewer, coerceIn(0, n - 2) gets a max below its min
    // and throws.
    val n = cp.size
    return FloatArray(outputSize) { i ->
        val t  = i.toFloat() / (outputSize - 1) * (n - 1)
        val lo = t.toInt().coerceIn(0, n - 2)
        val u  = t - lo
        // At the ends the missing neighbour repeats the edge point instead of extrapolating.
        val p0 = cp[(lo - 1).coerceAtLeast(0)]
        val p1 = cp[lo]
        val p2 = cp[(lo + 1).coerceAtMost(n - 1)]
        val p3 = cp[(lo + 2).coerceAtMost(n - 1)]
        val u2 = u * u
        val u3 = u2 * u
        val v = 0.5f * ((2f * p1)
                + (-p0 + p2) * u
                + (2f * p0 - 5f * p1 + 4f * p2 - p3) * u2
                + (-p0 + 3f * p1 - 3f * p2 + p3) * u3)
        // Catmull-Rom can overshoot between points, so the output is clamped back to 0..1.
        v.coerceIn(0f, 1f)
    }
}
