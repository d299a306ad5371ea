/*
 * Wraps a single integer connection status set by its only constructor.
 */
package com.elranex.carnet.modle;

public class ConnectStatus {
    public int status = 0;
    public ConnectStatus(int _status) {
        status = _status;
    }
}
