package com.vivo.vipc.databus.interfaces;

/**
 * A bus call whose answer comes to a subscriber.
 */
public interface AsyncCall {
    void onSubscribe(Subscriber subscriber);

    void unSubscribe();
}
