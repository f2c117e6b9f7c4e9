/*
 * Checks both mappings at n = 0, 0.5 and 1.
 */
package io.cytanor.resosynth

import io.cytanor.resosynth.util.mapNormalised
import io.cytanor.resosynth.util.mapNormalisedLinear
import org.junit.Assert.assertEquals
import org.junit.Test

class MapNormalisedTest {
    @Test
    fun mapsZeroToOneOntoTheRange() {
        assertEquals(1.2f, mapNormalised(0f, 1.2f, 4000f), 1e-4f)
        // 1.2·(4000/1.2)^0.5 = √4800 ≈ 69.28, the geometric mean of the ends.
        assertEquals(69.28f, mapNormalised(0.5f, 1.2f, 4000f), 0.01f)
        assertEquals(4000f, mapNormalised(1f, 1.2f, 4000f), 0.01f)
        assertEquals(1f, mapNormalisedLinear(0f, 1f, 3000f), 1e-4f)
        // 1 + 0.5·2999 = 1500.5, the arithmetic mean.
        assertEquals(1500.5f, mapNormalisedLinear(0.5f, 1f, 3000f), 1e-3f)
        assertEquals(3000f, mapNormalisedLinear(1f, 1f, 3000f), 1e-3f)
    }
}
