/*
 * Stand-in for LeanCloud's AVException (the push SDK is not served by any registry).
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
