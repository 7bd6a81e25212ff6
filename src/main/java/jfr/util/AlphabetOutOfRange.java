package jfr.util;

/**
 * A character outside the alphabet's range 0 to 255.
 */
public class AlphabetOutOfRange extends AlphabetException {
}
