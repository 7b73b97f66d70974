// Stand-in for the map SDK's GeoJSON geometry type.
package com.vietbando.services.commons.geojson;

public interface Geometry {
}
