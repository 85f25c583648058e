package com.selvalix.android.flapps.common;

/**
 * A boolean that lambdas and inner classes can change.
 */
public class BooleanHolder {

    private boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
