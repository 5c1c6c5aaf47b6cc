/*
 * Routes a string through one of two shared pools of transform objects. Six ooooyo instances
 * handle two-argument calls and four oyyooo instances handle three-argument calls. Both pools are
 * built and shuffled once, on the first lookup, using a seed that the int overload of
 * b006C006Cll006Cl can set beforehand; after that the seed has no effect. The char arguments
 * select a position in the shuffled pool, and any exception in the lookup or the transform yields
 * an empty string. Results are interned.
 */
package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class yyoyoo {
    /**
     * Pool for the two-argument path; null until b006Clll006Cl first runs, then six entries in
     * shuffled order.
     */
    private static ArrayList<ooooyo> b006D006D006D006Dmm = null;
    /**
     * Pool for the three-argument path; four entries once built.
     */
    private static ArrayList<oyyooo> bmmmm006Dm = null;
    /**
     * Shuffle seed, read only while the pools are built, so changing it after the first lookup
     * leaves their order as it was.
     */
    private static int b006Dmmm006Dm = 27;
    /**
     * True until the pools have been built; it is cleared first, so the build runs once.
     */
    public static boolean bm006D006D006Dmm = true;
    public static int b0065e00650065e0065e = 48;
    public static int b0065006500650065e0065e = 2;
    public static int be006500650065e0065e = 1;
    public static int b0065eee00650065e;

    // The arithmetic checks on these static counters never affect the returned strings.
    static {
        int i = b0065e00650065e0065e;
        if ((b0065e00650065e0065e + be006500650065e0065e) * i % b0065006500650065e0065e != b0065eee00650065e) {
            b0065e00650065e0065e = beeee00650065e();
            b0065eee00650065e = 7;
        }
    }

    /**
     * Three-argument entry: c3 picks the oyyooo entry and c and c2 are passed to it; interning
     * lets equal outputs share one String instance.
     */
    public static String b006C006Cll006Cl(String str, char c, char c2, char c3) {
        if ((b0065e00650065e0065e + be006500650065e0065e) * b0065e00650065e0065e % b0065006500650065e0065e != b0065eee00650065e) {
            int i = b0065e00650065e0065e;
            if (i * (i + be006500650065e0065e) % b0065006500650065e0065e != 0) {
                b0065e00650065e0065e = 75;
                b0065eee00650065e = beeee00650065e();
            }
            b0065e00650065e0065e = 37;
            b0065eee00650065e = beeee00650065e();
        }
        return bll006Cl006Cl(str, c, c2, c3).intern();
    }

    /**
     * Two-argument entry: c2 picks the ooooyo entry and c is passed to it; the result is interned
     * the same way.
     */
    public static String bllll006Cl(String str, char c, char c2) {
        if (b0065e00650065e0065e * (be0065ee00650065e() + b0065e00650065e0065e) % b0065006500650065e0065e != 0) {
            b0065e00650065e0065e = beeee00650065e();
            b0065eee00650065e = beeee00650065e();
        }
        return bl006Cll006Cl(str, c, c2).intern();
    }

    // Values outside 0..128 fall back to 0.
    public static void b006C006Cll006Cl(int i) {
        // Example: 200 and -5 both store 0, while 128 and 0 are kept as they are.
        if (i <= 128) {
            if (i < 0) {
                int i2 = b0065e00650065e0065e;
                if (i2 * (be006500650065e0065e + i2) % b0065006500650065e0065e != 0) {
                    b0065e00650065e0065e = beeee00650065e();
                    be006500650065e0065e = 96;
                }
                i = 0;
            }
        } else {
            i = 0;
        }
        b006Dmmm006Dm = i;
    }

    // Builds both lists once and shuffles them with the stored seed.
    private static synchronized void b006Clll006Cl() {
        // The method is synchronized, so concurrent first callers cannot both build; once the flag
        // is cleared, later calls return at once.
        if (bm006D006D006Dmm) {
            bm006D006D006Dmm = false;
            ArrayList<ooooyo> arrayList = new ArrayList<>(7);
            b006D006D006D006Dmm = arrayList;
            ArrayList<oyyooo> arrayList2 = new ArrayList<>(4);
            bmmmm006Dm = arrayList2;
            arrayList.add(new oyooyo());
            b006D006D006D006Dmm.add(new oooyoo());
            b006D006D006D006Dmm.add(new yoyyoo());
            b006D006D006D006Dmm.add(new yyoooo());
            b006D006D006D006Dmm.add(new yyooyo());
            b006D006D006D006Dmm.add(new yooyoo());
            arrayList2.add(new oyyyoo());
            arrayList2.add(new ooyooo());
            if ((b0065e00650065e0065e + be006500650065e0065e) * b0065e00650065e0065e % b0065006500650065e0065e != b0065eee00650065e) {
                b0065e00650065e0065e = 18;
                b0065eee00650065e = beeee00650065e();
            }
            arrayList2.add(new yoooyo());
            arrayList2.add(new yyyooo());
            // Each list gets its own Random with the same seed, so a given seed always yields the
            // same arrangement of both pools, e.g. the default 27.
            Collections.shuffle(b006D006D006D006Dmm, new Random(b006Dmmm006Dm));
            Collections.shuffle(bmmmm006Dm, new Random(b006Dmmm006Dm));
        }
    }

    /**
     * Constant helpers returning 0, 1, 2 and 77; in this class they serve only as operands of the
     * counter arithmetic.
     */
    public static int b00650065ee00650065e() {
        return 0;
    }

    public static int be0065ee00650065e() {
        return 1;
    }

    public static int bee0065e00650065e() {
        return 2;
    }

    public static int beeee00650065e() {
        return 77;
    }

    private static String bl006Cll006Cl(String str, char c, char c2) {
        // Builds the pools if needed before indexing.
        b006Clll006Cl();
        try {
            // The char widens to an int index; with six entries a value above 5 throws
            // IndexOutOfBoundsException, which the catch turns into an empty string, as it does
            // for any exception from the transform.
            return b006D006D006D006Dmm.get(c2).bll006C006Cll(str, c);
        } catch (Exception unused) {
            int i = b0065e00650065e0065e;
            if (i * (i + be006500650065e0065e) % b0065006500650065e0065e != 0) {
                b0065e00650065e0065e = beeee00650065e();
                b0065eee00650065e = beeee00650065e();
            }
            return "";
        }
    }

    private static String bll006Cl006Cl(String str, char c, char c2, char c3) {
        b006Clll006Cl();
        try {
            // With four entries only c3 values 0 to 3 are valid; anything else falls to the catch
            // and returns an empty string.
            oyyooo step = bmmmm006Dm.get(c3);
            int i = b0065e00650065e0065e;
            if (i * (be006500650065e0065e + i) % b0065006500650065e0065e != 0) {
                b0065e00650065e0065e = 68;
                b0065eee00650065e = beeee00650065e();
            }
            return step.b006Cl006C006Cll(str, c, c2);
        } catch (Exception unused) {
            int i = b0065e00650065e0065e;
            if ((be006500650065e0065e + i) * i % bee0065e00650065e() != b00650065ee00650065e()) {
                b0065e00650065e0065e = 92;
                b0065eee00650065e = 86;
            }
            return "";
        }
    }
}
