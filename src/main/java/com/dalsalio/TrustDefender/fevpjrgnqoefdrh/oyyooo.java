package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

/**
 * One step of the SDK's hidden-string lookup keyed by two chars. The steps here decode nothing: each one ends in the
 * lookup's own failure path.
 */
abstract class oyyooo {
    String b006Cl006C006Cll(String str, char c, char c2) {
        throw new UnsupportedOperationException("no decoder");
    }
}
