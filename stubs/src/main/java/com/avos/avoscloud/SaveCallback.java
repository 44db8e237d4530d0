/*
 * Stand-in for LeanCloud's SaveCallback (the push SDK is not served by any registry).
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
