// Stand-in for the JsBridge library's DefaultHandler (com.github.lzyzsd.jsbridge): takes a
// message and answers nothing; subclasses override handler.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    /**
     * The library's DefaultHandler instead answers each message with a fixed reply.
     */
    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
