// Stand-in for the map SDK's GeoJSON line: a list of positions.
package com.vietbando.services.commons.geojson;

import com.vietbando.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

public class LineString implements Geometry {
    private final List<Position> coordinates;

    private LineString(List<Position> coordinates) {
        this.coordinates = coordinates;
    }

    public static LineString fromCoordinates(List<Position> coordinates) {
        return new LineString(new ArrayList<>(coordinates));
    }

    public List<Position> getCoordinates() {
        return coordinates;
    }
}
