// Stand-in for the map SDK (com.naver.maps.*): the SDK's entry point. The stand-in has no
// client authentication, so it never fails by itself; it keeps the listener a failure would reach.
package com.naver.maps.map;

import android.content.Context;

public final class NaverMapSdk {
    private static NaverMapSdk instance;
    private OnAuthFailedListener onAuthFailedListener;

    private NaverMapSdk() {
    }

    public static synchronized NaverMapSdk getInstance(Context context) {
        if (instance == null) instance = new NaverMapSdk();
        return instance;
    }

    public void setOnAuthFailedListener(OnAuthFailedListener listener) {
        onAuthFailedListener = listener;
    }

    public interface OnAuthFailedListener {
        void onAuthFailed(AuthFailedException exception);
    }

    public static class AuthFailedException extends Exception {
    }
}
