// Stand-in for Umeng push's UTrack (com.umeng.message): only its ICallBack, used for alias results.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
