package com.vivo.vipc.databus.interfaces;

/**
 * The bytes a request or response carries.
 */
public interface Body {
    byte[] data();
}
