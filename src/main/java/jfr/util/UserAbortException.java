package jfr.util;

/**
 * Thrown when the user has asked to stop the operation.
 */
public class UserAbortException extends Exception {
}
