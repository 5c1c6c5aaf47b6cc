/*
 * Implements the oyoooo operations for a domain of 127 values numbered 1 to 127. It reports 127 as
 * the size, tests membership as 1 <= i < 128, folds any int into that range with a shifted modulo,
 * and shifts a value back down by one. Folding and then shifting back gives i mod 127 in 0..126;
 * for example, -1 folds to 127 and shifts back to 126. The static counter checks change only those
 * counters, never a return value.
 */
package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

public final class yyyyoo extends oyoooo {
    /**
     * Exclusive upper bound of the accepted range.
     */
    private static final int bm006Dm006D006Dm = 128;
    /**
     * Size of the range and the modulus used when folding.
     */
    private static final int b006D006Dm006D006Dm = 127;
    /**
     * Smallest accepted value.
     */
    private static final int b006Dmm006D006Dm = 1;
    public static int b006500650065eee0065 = 2;
    public static int be00650065eee0065 = 1;
    public static int bee0065eee0065 = 39;
    public static int b0065e0065eee0065 = 0;

    public static int b00650065e0065ee0065() {
        return 0;
    }

    public static int be0065e0065ee0065() {
        return 1;
    }

    public static int b0065ee0065ee0065() {
        return 2;
    }

    public static int beee0065ee0065() {
        return 78;
    }

    @Override // com.dalsalio.TrustDefender.fevpjrgnqoefdrh.oyoooo
    public int b006C006Cl006Cll() {
        int i = bee0065eee0065;
        if (i * (be00650065eee0065 + i) % b006500650065eee0065 != 0) {
            bee0065eee0065 = 64;
            b0065e0065eee0065 = beee0065ee0065();
        }
        if ((bee0065eee0065 + be00650065eee0065) * bee0065eee0065 % b006500650065eee0065 != b0065e0065eee0065) {
            bee0065eee0065 = 19;
            b0065e0065eee0065 = 0;
        }
        // Always 127, whatever the counter updates above do.
        return b006D006Dm006D006Dm;
    }

    @Override // com.dalsalio.TrustDefender.fevpjrgnqoefdrh.oyoooo
    public boolean b006Cll006Cll(int i) {
        if ((bee0065eee0065 + be00650065eee0065) * bee0065eee0065 % b006500650065eee0065 != b00650065e0065ee0065()) {
            bee0065eee0065 = 3;
            b0065e0065eee0065 = beee0065ee0065();
        }
        // Example: 0 and 128 are rejected, 1 and 127 accepted.
        return i >= b006Dmm006D006Dm && i < bm006Dm006D006Dm;
    }

    // Maps any int into the range 1..127.
    @Override // com.dalsalio.TrustDefender.fevpjrgnqoefdrh.oyoooo
    public int bl006Cl006Cll(int i) {
        // Java's remainder keeps the sign of the dividend, so negative inputs give -126..-1 and
        // need the +127 correction below before the shift by one. Example: 254 gives 0, then 1; -1
        // gives -1, then 126, then 127.
        int i2 = i % 127;
        if (i2 < 0) {
            int i3 = bee0065eee0065;
            if ((be00650065eee0065 + i3) * i3 % b006500650065eee0065 != b0065e0065eee0065) {
                bee0065eee0065 = beee0065ee0065();
                b0065e0065eee0065 = beee0065ee0065();
            }
            i2 += 127;
            if ((bee0065eee0065 + be0065e0065ee0065()) * bee0065eee0065 % b0065ee0065ee0065() != b0065e0065eee0065) {
                bee0065eee0065 = 6;
                b0065e0065eee0065 = 45;
            }
        }
        return i2 + 1;
    }

    @Override // com.dalsalio.TrustDefender.fevpjrgnqoefdrh.oyoooo
    public int blll006Cll(int i) {
        // Undoes the +1 step of bl006Cl006Cll, turning 1..127 back into 0..126; no range check is
        // made.
        int i2 = i - 1;
        int i3 = bee0065eee0065;
        if ((be00650065eee0065 + i3) * i3 % b006500650065eee0065 != b0065e0065eee0065) {
            bee0065eee0065 = beee0065ee0065();
            b0065e0065eee0065 = beee0065ee0065();
            int i4 = bee0065eee0065;
            if (i4 * (be00650065eee0065 + i4) % b0065ee0065ee0065() != 0) {
                bee0065eee0065 = beee0065ee0065();
                b0065e0065eee0065 = beee0065ee0065();
            }
        }
        return i2;
    }
}
