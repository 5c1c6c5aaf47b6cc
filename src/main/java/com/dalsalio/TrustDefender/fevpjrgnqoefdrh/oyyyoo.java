/*
 * Adds nothing to oyyooo: its b006Cl006C006Cll still throws UnsupportedOperationException.
 */
package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

class oyyyoo extends oyyooo {
}
