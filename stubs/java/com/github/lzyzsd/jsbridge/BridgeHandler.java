// Stand-in for the JsBridge library's BridgeHandler (com.github.lzyzsd.jsbridge): receives a
// page's message.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
