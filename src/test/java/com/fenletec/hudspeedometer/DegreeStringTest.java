/*
 * Checks that DegreeString holds the sign as a flag apart from unsigned degrees, minutes and
 * seconds, prints only the unsigned parts, and converts back to signed decimal degrees; zero
 * counts as not positive.
 */
package com.fenletec.hudspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DegreeStringTest {

    @Test
    public void convertsDecimalToDegreesMinutesSecondsAndBackWithTheSignKeptApart() {
        // 0.5125° is 30.75 minutes: 30 minutes and 0.75 × 60 = 45 seconds.
        DegreeString south = new DegreeString(-37.5125);
        assertFalse(south.isPositive());
        assertEquals(37, south.getDegrees());
        assertEquals(30, south.getMinutes());
        assertEquals(45.0, south.getSeconds(), 1e-6);
        assertEquals("37° 30' 45.000\"", south.toString());
        assertEquals(-37.5125, south.ToDecimalDegrees(), 1e-9);

        // 15/60 + 36/3600 = 0.25 + 0.01, giving 122.26.
        DegreeString east = new DegreeString(true, 122, 15, 36.0);
        assertTrue(east.isPositive());
        assertEquals(122.26, east.ToDecimalDegrees(), 1e-9);

        assertFalse(new DegreeString(0).isPositive());
        assertEquals(0.0, new DegreeString(0).ToDecimalDegrees(), 0);
    }
}
