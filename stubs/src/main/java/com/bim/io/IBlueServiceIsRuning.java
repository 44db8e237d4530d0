/*
 * Stand-in for the bim Bluetooth barcode-scanner SDK (com.bim.io, a vendor jar, not served by any
 * registry): told, once the SDK's service is bound, whether that service is already running.
 */
package com.bim.io;

public interface IBlueServiceIsRuning {
    void BlueServiceIsRuning(boolean IsRuning);
}
