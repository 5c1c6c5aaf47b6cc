package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

/**
 * One step of the SDK's hidden-string lookup keyed by one char. The steps here decode nothing: each one ends in the
 * lookup's own failure path.
 */
abstract class ooooyo {
    String bll006C006Cll(String str, char c) {
        throw new UnsupportedOperationException("no decoder");
    }
}
