/*
 * Stand-in for the bim Bluetooth barcode-scanner SDK (com.bim.io, a vendor jar, not served by any
 * registry): told whether a connection attempt to the scanner succeeded.
 */
package com.bim.io;

public interface IConnection {
    boolean returnSF(boolean bool);
}
