// Stand-in for the map SDK's style property factory (properties are not drawn).
package com.vietbando.vietbandosdk.style.layers;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    /**
     * Each factory ignores its argument and returns an empty value, unlike the SDK's, which
     * carries property name and value.
     */
    public static PropertyValue<Integer> lineColor(int color) {
        return new PropertyValue<>();
    }

    public static PropertyValue<Float> lineWidth(Float width) {
        return new PropertyValue<>();
    }

    public static PropertyValue<String> symbolPlacement(String placement) {
        return new PropertyValue<>();
    }

    public static PropertyValue<Float> iconRotate(Float rotation) {
        return new PropertyValue<>();
    }

    public static PropertyValue<String> iconImage(String image) {
        return new PropertyValue<>();
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean allow) {
        return new PropertyValue<>();
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean ignore) {
        return new PropertyValue<>();
    }
}
