/*
 * Parses a bracketed list of three fractions into circle, line and rectangle percentages and
 * checks the trigger flags.
 */
package com.ixmetra.maps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmetra.maps.data.Probabilities;

import org.junit.Test;

public class ProbabilityParserTest {

    @Test
    public void parsesFractionsIntoPercentagesAndTriggers() {
        // 0.659 gives 65 and 0.649 gives 64, so fractions are cut, not rounded; the default level
        // therefore lies above 64 and at most at 65.
        Probabilities p = new ProbabilityParser().parse("[0.659,0.2,0.649]");
        assertEquals(65, p.getCircle());
        assertEquals(20, p.getLine());
        assertEquals(64, p.getRectangle());
        assertTrue(p.isTriggeredCircle());
        assertFalse(p.isTriggeredRectangle());

        // 0.57 * 100 is 56.99... in binary floating point; the percentage is still 57
        p = new ProbabilityParser().parse("[0.57,0.29,0.58]");
        assertEquals(57, p.getCircle());
        // A level equal to the value still triggers, so the comparison includes the level.
        p.setTriggerLevel(57);
        assertTrue(p.isTriggeredCircle());
    }
}
