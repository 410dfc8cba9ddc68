// Stand-in for the map SDK (com.naver.maps.*): receives the map once MapView has it ready.
package com.naver.maps.map;

public interface OnMapReadyCallback {
    void onMapReady(NaverMap naverMap);
}
