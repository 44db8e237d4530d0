/*
 * Stand-in for the bim Bluetooth barcode-scanner SDK (com.bim.io, a vendor jar, not served by any
 * registry): receives the bytes of each code the connected scanner reads.
 */
package com.bim.io;

public interface OnDataReceive {
    void DataReceive(byte[] data);
}
