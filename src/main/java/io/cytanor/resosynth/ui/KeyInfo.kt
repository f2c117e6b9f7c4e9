package io.cytanor.resosynth.ui

/**
 * This class is private, so it can only be built or read inside this file.
 */
private data class KeyInfo(val midiNote: Int, val isBlack: Boolean, val whiteKeyIndex: Int)
