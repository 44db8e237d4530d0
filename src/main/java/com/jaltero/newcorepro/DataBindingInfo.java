/*
 * Declares an empty public class that has no state and only a no-argument constructor.
 */
package com.jaltero.newcorepro;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
