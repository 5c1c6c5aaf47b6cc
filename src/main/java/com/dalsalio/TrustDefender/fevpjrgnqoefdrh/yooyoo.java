/*
 * Adds nothing to ooooyo: its bll006C006Cll still throws UnsupportedOperationException.
 */
package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

class yooyoo extends ooooyo {
}
