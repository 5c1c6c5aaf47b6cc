/*
 * Tests yyyyoo and yyoyoo only through their results. yyyyoo reports 127, accepts only 1 to 127,
 * and maps any int into that range and back to its floor remainder modulo 127. Both of yyoyoo's
 * lookups return an empty string for indices 0 to 7.
 */
package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObfuscatedLookupTest {

    @Test
    public void rangeMapsAnyIntIntoOneTo127AndBack() {
        yyyyoo range = new yyyyoo();
        assertEquals(127, range.b006C006Cl006Cll());
        assertFalse(range.b006Cll006Cll(0));
        assertTrue(range.b006Cll006Cll(1));
        assertTrue(range.b006Cll006Cll(127));
        assertFalse(range.b006Cll006Cll(128));
        // -1 maps to 127, and mapping 127 back gives 126, which equals Math.floorMod(-1, 127); the
        // loop checks the same round trip every 7 from -300 to 300.
        assertEquals(127, range.bl006Cl006Cll(-1));
        assertEquals(1, range.bl006Cl006Cll(127));
        assertEquals(126, range.blll006Cll(127));
        for (int i = -300; i <= 300; i += 7) {
            assertTrue(range.b006Cll006Cll(range.bl006Cl006Cll(i)));
            assertEquals(Math.floorMod(i, 127), range.blll006Cll(range.bl006Cl006Cll(i)));
        }
    }

    @Test
    public void lookupsEndInTheEmptyResult() {
        yyoyoo.b006C006Cll006Cl(5);
        for (char index = 0; index < 8; index++) {
            assertEquals("", yyoyoo.bllll006Cl("abc", 'x', index));
            assertEquals("", yyoyoo.b006C006Cll006Cl("abc", 'x', 'y', index));
        }
    }
}
