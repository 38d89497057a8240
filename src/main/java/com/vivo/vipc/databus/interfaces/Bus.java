package com.vivo.vipc.databus.interfaces;

/**
 * One side of the bus that observes its own URI: the client's CallProxy.
 */
public interface Bus {
    void register();

    void unRegister();
}
