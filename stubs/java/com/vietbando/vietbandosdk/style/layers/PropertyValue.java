// Stand-in for the map SDK's style property: a name and a value.
package com.vietbando.vietbandosdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
