package io.cytanor.resosynth.util

import kotlin.math.pow

/** Maps n in 0..1 onto min..max in a straight line. */
fun mapNormalisedLinear(n: Float, min: Float, max: Float): Float = min + n * (max - min)

/** Maps n in 0..1 onto min..max exponentially, as a frequency or a width is heard: min·(max/min)^n. */
fun mapNormalised(n: Float, min: Float, max: Float): Float = min * (max / min).pow(n)
