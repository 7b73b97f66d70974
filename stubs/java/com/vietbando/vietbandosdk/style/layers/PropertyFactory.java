// Stand-in for the map SDK's style property factory.
package com.vietbando.vietbandosdk.style.layers;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<Integer> lineColor(int color) {
        return new PropertyValue<>("line-color", color);
    }

    public static PropertyValue<Float> lineWidth(Float width) {
        return new PropertyValue<>("line-width", width);
    }

    public static PropertyValue<String> symbolPlacement(String placement) {
        return new PropertyValue<>("symbol-placement", placement);
    }

    public static PropertyValue<Float> iconRotate(Float rotation) {
        return new PropertyValue<>("icon-rotate", rotation);
    }

    public static PropertyValue<String> iconImage(String image) {
        return new PropertyValue<>("icon-image", image);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean allow) {
        return new PropertyValue<>("icon-allow-overlap", allow);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean ignore) {
        return new PropertyValue<>("icon-ignore-placement", ignore);
    }
}
