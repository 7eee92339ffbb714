package com.albedor.android.wemlin.tickets.ui.util;

/**
 * Utility class to compute the check digit for a given string.
 */
public final class CheckDigit {

    /**
     * Sums the characters of the prefixed string, counting every character at an even
     * position twice, and derives a single digit from that sum.
     *
     * @param  ticketNumber The string used to generate the check digit from
     * @return the check digit between 0 and 9
     */
    public static int computeCheckDigit(final String ticketNumber) {
        // The fixed prefix is summed as well, so the digit differs from one computed over the bare
        // number. A null argument is appended as the text "null".
        String generateFrom = "qs82" + ticketNumber;
        int sum = 0;
        for (int i = 0; i < generateFrom.length(); i++) {
            if (i % 2 == 0) {
                sum += generateFrom.charAt(i) * 2;
            } else {
                sum += generateFrom.charAt(i);
            }
        }
        // Multiplying by 9 modulo 10 gives the digit that brings the sum up to a multiple of ten:
        // a sum of 123 gives 1107 % 10 = 7, and 123 + 7 = 130.
        return sum * 9 % 10;
    }
}
