/*
 * Request body for reverse geocoding: a point and a search radius, written as Latitude, Longitude
 * and Radius.
 */
package com.welvirel.vietbando.task.reverse_geocoding;

import com.google.gson.annotations.SerializedName;
import com.vietbando.vietbandosdk.geometry.LatLng;

public class ParamsReverseGeocoding {

	@SerializedName("Latitude")
	public double latitude;

	@SerializedName("Longitude")
	public double longitude;

	@SerializedName("Radius")
	public float radius;

	/**
	 * Leaves coordinates and radius at zero for Gson or later assignment.
	 */
	public ParamsReverseGeocoding() {
	}

	/**
	 * Copies the coordinates out of latLng, which must not be null.
	 */
	public ParamsReverseGeocoding(LatLng latLng, float radius) {
		this.latitude = latLng.getLatitude();
		this.longitude = latLng.getLongitude();
		this.radius = radius;
	}

	public ParamsReverseGeocoding(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}
}
