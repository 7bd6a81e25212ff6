package jfr.util;

/**
 * An alphabet with another range than this one.
 */
public class AlphabetIncompatible extends AlphabetException {
}
