package jfr.util;

/**
 * Thrown by Alphabet when a character or another alphabet cannot be used.
 */
public class AlphabetException extends Exception {
}
