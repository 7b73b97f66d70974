// Stand-in for the map SDK's style property; nothing is drawn, so it holds no value.
package com.vietbando.vietbandosdk.style.layers;

public class PropertyValue<T> {
    PropertyValue() {
    }
}
