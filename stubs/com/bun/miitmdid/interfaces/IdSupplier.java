package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's IdSupplier: the device ids handed to the listener.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
