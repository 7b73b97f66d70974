/*
 * Reverse geocoding response whose Value parses into a POI. A nested model holds address parts
 * with their IDs and can join the names into one line.
 */
package com.welvirel.vietbando.task.reverse_geocoding;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.Result;

public class ResultReverseGeocoding extends Result {

    @SerializedName("Value")
    public POI value;

    public static class ReverseGeocodingModel {
        @SerializedName("Street")
        public String street;

        @SerializedName("Ward")
        public String ward;

        @SerializedName("WardID")
        public String wardid;

        @SerializedName("District")
        public String district;

        @SerializedName("DistrictID")
        public String districtid;

        @SerializedName("Province")
        public String province;

        @SerializedName("ProvinceID")
        public String provinceid;

        /**
         * Appends street, ward and district, each followed by ", ", and adds the province last
         * with no separator, skipping null or empty parts. Street "A", ward "B", district "C" and
         * province "D" give "A, B, C, D"; all parts empty give "".
         */
        public String getAddress() {
            String address = "";

            if (street != null && !street.isEmpty()) {
                address += street;
                address += ", ";
            }

            if (ward != null && !ward.isEmpty()) {
                address += ward;
                address += ", ";
            }

            if (district != null && !district.isEmpty()) {
                address += district;
                address += ", ";
            }

            if (province != null && !province.isEmpty()) {
                address += province;
            }

            return address;
        }
    }
}
