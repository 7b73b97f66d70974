/*
 * Carries one POI in the shape of a JSON body whose keys come from the SerializedName annotations,
 * for use with Gson. The constructor copies the address, contact and text fields from a POI, turns
 * the two numeric codes into strings and turns the coordinates into the POI's WKT text. Fields it
 * does not set, such as subcategorycode, the dates, isMine, image and brandname, keep Java
 * defaults.
 */
package com.welvirel.vietbando.model;

import com.google.gson.annotations.SerializedName;

public class POIStore
{
    @SerializedName("CategoryCode")
    public String categorycode;
    @SerializedName("GroupCode")
    public String groupcode;
    @SerializedName("SubcategoryCode")
    public String subcategorycode;
    @SerializedName("VietbandoID")
    public String vietbandoid;
    @SerializedName("District")
    public String district;
    @SerializedName("Building")
    public String building;
    @SerializedName("Floor")
    public String floor;
    @SerializedName("Ward")
    public String ward;
    @SerializedName("HouseNumber")
    public String housenumber;
    @SerializedName("Street")
    public String street;
    @SerializedName("Province")
    public String province;
    @SerializedName("Name")
    public String name;
    @SerializedName("Description")
    public String description;
    @SerializedName("Room")
    public String room;
    @SerializedName("Telephone")
    public String telephone;
    @SerializedName("Fax")
    public String fax;
    @SerializedName("Website")
    public String website;
    @SerializedName("Comment")
    public String comment;
    @SerializedName("Guid")
    public String guid;
    @SerializedName("Coord")
    public String coord;
    @SerializedName("CreatedDate")
    public String createddate;
    @SerializedName("ModifiedDate")
    public String modifieddate;
    @SerializedName("IsMine")
    public boolean isMine;
    @SerializedName("Image")
    public String image;
    @SerializedName("BrandName")
    public String brandname;

    public POIStore(POI poi)
    {
        // String concatenation renders the int code in decimal, so 5 becomes "5".
        categorycode = "" + poi.categorycode;
        groupcode = "" + poi.groupcode;
        vietbandoid = poi.vietbandoid;
        district = poi.district;
        building = poi.building;
        floor = poi.floor;
        ward = poi.ward;
        housenumber = poi.number;
        street = poi.street;
        province = poi.province;
        name = poi.name;
        description = poi.description;
        room = poi.room;
        telephone = poi.phone;
        fax = poi.fax;
        website = poi.website;
        comment = poi.comment;
        guid = poi.guid;
        coord = poi.geoPointWKT();
        // This changes the argument: a POI without an ID gets one from generateVBDID, while this
        // store keeps the vietbandoid copied earlier.
        if (!poi.hasID) {
            poi.vietbandoid = poi.generateVBDID();
        }
    }
}
