/*
 * Pins computeCheckDigit to two worked sums with the fixed prefix, and checks that swapping two
 * neighbouring digits changes the result.
 */
package com.albedor.android.wemlin.tickets.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckDigitTest {

    @Test
    public void digitCompletesTheWeightedSumOfPrefixAndNumberToATen() {
        // "qs82" weighs 2*'q' + 's' + 2*'8' + '2' = 503, and 503 + 7 = 510.
        assertEquals(7, CheckDigit.computeCheckDigit(""));
        // "qs820": 503 + 2*'0' = 599, and 599 + 1 = 600.
        assertEquals(1, CheckDigit.computeCheckDigit("0"));
        // Swapping two neighbouring digits moves their weights, so a typed-in swap is caught.
        assertNotEquals(CheckDigit.computeCheckDigit("1240"), CheckDigit.computeCheckDigit("2140"));
    }
}
