// Stand-in for the map SDK's marker icon; nothing is drawn, so it holds no bitmap.
package com.vietbando.vietbandosdk.annotations;

public class Icon {
    Icon() {
    }
}
