package com.dalsalio.TrustDefender.fevpjrgnqoefdrh;

/**
 * A range of accepted values: its size, whether a value is in it, and the mapping of any int into it and back.
 */
public abstract class oyoooo {
    public abstract int b006C006Cl006Cll();

    public abstract boolean b006Cll006Cll(int i);

    public abstract int bl006Cl006Cll(int i);

    public abstract int blll006Cll(int i);
}
