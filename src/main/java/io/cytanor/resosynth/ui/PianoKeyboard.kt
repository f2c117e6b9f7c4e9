/*
 * Draws a touch piano keyboard in Compose and reports note starts and ends as MIDI numbers through
 * two callbacks. A key list built from a start note and an octave count feeds both the drawn key
 * boxes and a list of pixel rectangles that a pointer handler hit-tests on every event. The
 * handler records which note each pointer holds and updates a shared pressed-note map that colours
 * the keys. It lets a finger slide between keys or, with latch on, toggles a note on each tap.
 * Side buttons shift the start note by an octave, which rebuilds the keys, the rectangles and the
 * handler.
 */
package io.cytanor.resosynth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

/**
 * whiteKeyIndex is the number of white keys laid out before this key, so a black key gets the
 * index of the white key to its right; for example, C# in the first octave gets 1.
 */
private data class KeyInfo(val midiNote: Int, val isBlack: Boolean, val whiteKeyIndex: Int)

private val NOTE_NAMES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")

/**
 * The octave number is midi / 12 - 1, so 48 gives C3 and 60 gives C4.
 */
private fun midiToLabel(midi: Int): String = "${NOTE_NAMES[midi % 12]}${midi / 12 - 1}"

// ---------------------------------------------------------------------------
// Key layout
// ---------------------------------------------------------------------------

private fun buildKeys(startMidi: Int, octaves: Int): List<KeyInfo> {
    // These are the semitone offsets within an octave that are black keys: C#, D#, F#, G# and A#.
    val blackSemitones = setOf(1, 3, 6, 8, 10)
    val keys = mutableListOf<KeyInfo>()
    var whiteIdx = 0
    for (oct in 0 until octaves) {
        for (s in 0 until 12) {
            val midi = startMidi + oct * 12 + s
            val isBlack = s in blackSemitones
            keys.add(KeyInfo(midi, isBlack, whiteIdx))
            // The white index advances only after a white key is added, so each black key shares
            // the index of the following white key; with startMidi 48 and two octaves the list
            // holds 24 keys and the whites get 0 to 13.
            if (!isBlack) whiteIdx++
        }
    }
    return keys
}

@Composable
fun PianoKeyboard(modifier: Modifier = Modifier, latchOn: Boolean = false,
                  startMidi: Int = 48, octaves: Int = 2,
                  onNoteStart: (midiNote: Int) -> Unit = {},
                  onNoteEnd:   (midiNote: Int) -> Unit = {}) {

    // This shadows the parameter with remembered state seeded once from it; the octave buttons
    // change this copy, and a later change to the startMidi argument is not picked up because
    // remember has no key.
    var startMidi by remember { mutableIntStateOf(startMidi) }
    val keys = remember(startMidi, octaves) { buildKeys(startMidi, octaves) }
    // There are seven white keys per octave, so 14 for the default two octaves; every key width is
    // the available width divided by this count.
    val whiteKeyCount = keys.count { !it.isBlack }
    // The map is used as a set of sounding notes: a note's presence marks its key pressed and
    // recomposes its colour, and the value is always true.
    val pressedMap = remember { mutableStateMapOf<Int, Boolean>() }

    val whiteKeyColor = MaterialTheme.colorScheme.surface
    val whiteKeyPressedColor = MaterialTheme.colorScheme.surfaceVariant
    val whiteKeyBorderColor = MaterialTheme.colorScheme.outline
    val blackKeyColor = MaterialTheme.colorScheme.onSurface
    val blackKeyPressedColor = MaterialTheme.colorScheme.onSurfaceVariant
    val borderColor = MaterialTheme.colorScheme.primary
    val keyRounding = 8.dp
    val buttonRounding = 6.dp
    // This fraction of the keyboard height is the part covered by black keys; drawing and the hit
    // test both use it, so the touchable area matches the drawn one.
    val blackHeightFloat = 0.6f

    // The row holds the octave-down button, then the keyboard taking the remaining width, then the
    // octave-up button.
    Row(
        modifier = modifier.fillMaxSize(),
        verticalAlignment = Alignment.Top
    ) {

        // Octave down
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 8.dp, top = 8.dp, end = 0.dp, bottom = 8.dp)
                .width(36.dp)
                .clip(RoundedCornerShape(buttonRounding))
                .border(1.dp, borderColor, RoundedCornerShape(buttonRounding))
                .clickable { if (startMidi - 12 >= 12) startMidi -= 12 },
            contentAlignment = Alignment.Center
        ) {
            // The click handler lowers the start only while the result stays at or above 12, so
            // from the default 48 it steps to 36, then 24, and stops at 12.
            Text(text = "-", color = borderColor, fontSize = 16.sp)
        }

        // BoxWithConstraints supplies maxWidth and maxHeight, which are turned into the pixel
        // sizes shared by drawing and hit testing.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(8.dp)
                .clip(RoundedCornerShape(keyRounding))
                .border(1.dp, borderColor, RoundedCornerShape(keyRounding))
        ) {
            // A KeyRect holds only the horizontal pixel span of one key; black keys are limited
            // vertically inside hitTest.
            data class KeyRect(val xStart: Float, val xEnd: Float, val midi: Int, val isBlack: Boolean)

            // Black keys only respond in the upper part of the keyboard
            fun hitTest(
                rects: List<KeyRect>,
                totalHeightPx: Float,
                blackHeightFloat: Float,
                x: Float,
                y: Float
            ): Int? {
                /**
                 * The first rect in list order that contains the point wins, so list order decides
                 * overlaps. White keys match on x alone over the full height, a point on a shared
                 * edge goes to the earlier rect, and null comes back when x lies outside every
                 * rect.
                 */
                for (rect in rects) {
                    if (rect.isBlack) {
                        if (x in rect.xStart..rect.xEnd &&
                            y <= totalHeightPx * blackHeightFloat
                        ) return rect.midi
                    } else {
                        if (x in rect.xStart..rect.xEnd) return rect.midi
                    }
                }
                return null
            }

            val density = LocalDensity.current
            val totalWidthPx = with(density) { maxWidth.toPx() }
            // For example, 700 px across 14 white keys gives 50 px per key.
            val keyWidthPx = totalWidthPx / whiteKeyCount
            val keyWidth = with(density) { keyWidthPx.toDp() }
            val blackKeyWidth = keyWidth * 0.6f

            // Black keys first so they win hit tests over the white keys beneath them
            val keyRects = remember(keyWidthPx, keys) {
                val rects = mutableListOf<KeyRect>()
                keys.forEach { k ->
                    if (k.isBlack) {
                        // The centre sits on the boundary between two white keys: with 50 px keys,
                        // C# (white index 1) centres at 50 and spans 35 to 65 px.
                        val blackXCenter = k.whiteKeyIndex * keyWidthPx
                        val blackWidth = keyWidthPx * 0.6f
                        val xStart = blackXCenter - blackWidth / 2f
                        val xEnd = xStart + blackWidth
                        rects.add(KeyRect(xStart, xEnd, k.midiNote, true))
                    } else {
                        val xStart = k.whiteKeyIndex * keyWidthPx
                        rects.add(KeyRect(xStart, xStart + keyWidthPx, k.midiNote, false))
                    }
                }
                // sortedByDescending puts true before false and is stable, so the white keys keep
                // their ascending order after the black ones.
                rects.sortedByDescending { it.isBlack }
            }

            // This height is captured by the handler to scale the black-key hit zone.
            val totalHeightPx = with(density) { maxHeight.toPx() }
            // Note currently held by each pointer, kept when the handler restarts on an octave
            // change
            val activeNotes = remember { mutableMapOf<PointerId, Int>() }

            // pointerInput is keyed on the rectangles and the latch flag, so an octave shift, a
            // width change or a latch toggle cancels this loop and restarts it with fresh values.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(keyRects, latchOn) {
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                // Each change is handled on its own, so several fingers can hold
                                // or slide over different keys at once; the note under each
                                // pointer is recomputed on every event.
                                event.changes.forEach { change ->
                                    val note = hitTest(keyRects, totalHeightPx, blackHeightFloat, change.position.x, change.position.y)
                                    if (change.changedToDown()) {
                                        if (note != null) {
                                            // With latch on, a tap on a sounding key silences it;
                                            // that tap is not stored in activeNotes, so its
                                            // release does nothing.
                                            if (latchOn && pressedMap.containsKey(note)) {
                                                pressedMap.remove(note)
                                                onNoteEnd(note)
                                            } else {
                                                // Otherwise the note starts and is bound to this
                                                // pointer, so its release or a later slide can end
                                                // it.
                                                pressedMap[note] = true
                                                onNoteStart(note)
                                                activeNotes[change.id] = note
                                            }
                                        }
                                    } else if (change.changedToUp()) {
                                        // The pointer's binding is dropped on every release; with
                                        // latch on, the note keeps sounding until it is tapped
                                        // again.
                                        val held = activeNotes.remove(change.id)
                                        if (held != null && !latchOn) {
                                            pressedMap.remove(held)
                                            onNoteEnd(held)
                                        }
                                    } else if (change.pressed && !latchOn) {
                                        // For a held pointer that moves with latch off, the old
                                        // note ends before the new one starts when the key under
                                        // the finger changes. Sliding off every key ends the note
                                        // and leaves the pointer unbound until it enters a key
                                        // again. With latch on, moves are ignored.
                                        val held = activeNotes[change.id]
                                        if (note != held) {
                                            if (held != null) {
                                                pressedMap.remove(held)
                                                onNoteEnd(held)
                                                activeNotes.remove(change.id)
                                            }
                                            if (note != null) {
                                                pressedMap[note] = true
                                                onNoteStart(note)
                                                activeNotes[change.id] = note
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // White keys are offset from the top-left corner by keyWidth times their white
                // index, which matches the pixel rects used for hit testing.
                keys.forEach { k ->
                    if (!k.isBlack) {
                        val xDp = keyWidth * k.whiteKeyIndex
                        Box(
                            modifier = Modifier
                                .offset(x = xDp)
                                .width(keyWidth)
                                .fillMaxHeight()
                                .border(1.dp, whiteKeyBorderColor)
                                .background(if (pressedMap.containsKey(k.midiNote)) whiteKeyPressedColor else whiteKeyColor)
                                .zIndex(0f),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // The note name sits at the bottom of each white key, in the border
                            // colour.
                            Text(
                                text = midiToLabel(k.midiNote),
                                modifier = Modifier.padding(bottom = 4.dp),
                                color = whiteKeyBorderColor,
                                fontSize = 8.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                keys.forEach { k ->
                    if (k.isBlack) {
                        // Black keys use the same centring as their hit rect: they start half a
                        // black-key width left of the boundary, fill blackHeightFloat of the
                        // height from the top, and are stacked above the white keys by zIndex 1.
                        val blackXStart = keyWidth * k.whiteKeyIndex - blackKeyWidth / 2f
                        Box(
                            modifier = Modifier
                                .offset(x = blackXStart)
                                .width(blackKeyWidth)
                                .fillMaxHeight(blackHeightFloat)
                                .clip(RoundedCornerShape(bottomEnd = 4.dp, bottomStart = 4.dp))
                                .background(if (pressedMap.containsKey(k.midiNote)) blackKeyPressedColor else blackKeyColor)
                                .zIndex(1f),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // The label is drawn in the surface colour against the onSurface fill
                            // of the key.
                            Text(
                                text = midiToLabel(k.midiNote),
                                modifier = Modifier.padding(bottom = 3.dp),
                                color = whiteKeyColor,
                                fontSize = 7.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }

        // Octave up
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 0.dp, top = 8.dp, end = 8.dp, bottom = 8.dp)
                .width(36.dp)
                .clip(RoundedCornerShape(buttonRounding))
                .border(1.dp, borderColor, RoundedCornerShape(buttonRounding))
                .clickable { if (startMidi + 12 <= 108 - octaves * 12) startMidi += 12 },
            contentAlignment = Alignment.Center
        ) {
            // The click handler raises the start only while start + 12 stays within 108 - octaves
            // * 12; with two octaves the highest start is 84, whose top key is 107.
            Text(text = "+", color = borderColor, fontSize = 16.sp)
        }
    }
}

@Preview
@Composable
private fun PianoKeyboardPreview() {
    // The preview uses the defaults: two octaves from MIDI 48 (C3), latch off, and callbacks that
    // do nothing.
    PianoKeyboard()
}
