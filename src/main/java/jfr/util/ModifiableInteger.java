package jfr.util;

/**
 * An int that a called method can change for its caller.
 */
public class ModifiableInteger {

    /**
     * Public so a called method can store its result here for the caller.
     */
    public int value;

    public ModifiableInteger(int in_value) {
	value = in_value;
    }
}
