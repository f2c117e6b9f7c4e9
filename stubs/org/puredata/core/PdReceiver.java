// Stand-in for libpd (Pure Data for Android), which no registry here serves: the callback interface
// through which Pd hands printed lines and messages to the app.
package org.puredata.core;

public interface PdReceiver {
    void print(String s);

    void receiveBang(String source);

    void receiveFloat(String source, float x);

    void receiveSymbol(String source, String symbol);

    void receiveList(String source, Object... args);

    void receiveMessage(String source, String symbol, Object... args);
}
