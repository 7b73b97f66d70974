/*
 * Holds one point of interest as a Realm-persisted record that can also be passed between Android
 * components as a Parcel. An instance comes from a POI through the copying constructor, from a
 * Parcel through CREATOR, or empty through the no-arg constructor. writeToParcel and the Parcel
 * constructor must keep the same field order. Coordinates are exposed in several shapes, and
 * getAddress and setAddress turn the number, street, ward, district and province fields into one
 * comma-joined line and back. The realmGet$/realmSet$ pairs read and write the same public fields.
 */
package com.welvirel.vietbando.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vietbando.vietbandosdk.geometry.LatLng;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.POIModelRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

public class POIModel extends RealmObject implements Parcelable, POIModelRealmProxyInterface
{
    /**
     * Primary key: Realm keeps at most one stored record per vietbandoid value.
     */
    @PrimaryKey
    public String vietbandoid;
    public String building;
    public int categorycode;
    public String district;
    public String fax;
    public String floor;
    public int groupcode;
    public double latitude;
    public double longitude;
    public String name;
    public String number;
    public String phone;
    public String province;
    public String room;
    public String street;
    public String ward;
    public long bookmarkedDate;
    public boolean isFavorite;
    /**
     * Indexed so that Realm queries filtering on this column can use the index; the no-arg
     * constructor starts it as the empty string.
     */
    @Index
    public String search;
    public String savedName;
    public String description;
    public RealmList<String> photos;
    public boolean hasID;
    public boolean addStore;
    public String website;
    public String guid;
    public String comment;
    public boolean isMine;
    // not persisted
    public transient double distance;
    public String image;

    /**
     * Realm needs a public no-argument constructor; the values set here are the only initial
     * values for a record created without a source.
     */
    public POIModel()
    {
        bookmarkedDate = -1;
        isFavorite = false;
        search = "";
        savedName = "";
        distance = -1;
        hasID = false;
        addStore = false;
    }

    /**
     * Copies every persisted field from the POI. photos is rebuilt as a fresh RealmList holding
     * the same strings, and stays null when the source has none. distance is not taken from the
     * source but reset to -1.
     */
    public POIModel(POI poi)
    {
        distance = -1;
        this.building = poi.building;
        this.categorycode = poi.categorycode;
        this.district = poi.district;
        this.fax = poi.fax;
        this.floor = poi.floor;
        this.groupcode = poi.groupcode;
        this.latitude = poi.latitude;
        this.longitude = poi.longitude;
        this.name = poi.name;
        this.number = poi.number;
        this.phone = poi.phone;
        this.province = poi.province;
        this.room = poi.room;
        this.street = poi.street;
        this.vietbandoid = poi.vietbandoid;
        this.ward = poi.ward;
        this.bookmarkedDate = poi.bookmarkedDate;
        this.isFavorite = poi.isFavorite;
        this.search = poi.search;
        this.savedName = poi.savedName;
        this.description = poi.description;
        if (poi.photos != null) {
            this.photos = new RealmList<>();
            for (String s : poi.photos)
                this.photos.add(s);
        }
        this.hasID = poi.hasID;
        this.addStore = poi.addStore;
        this.website = poi.website;
        this.guid = poi.guid;
        this.comment = poi.comment;
        this.isMine = poi.isMine;
        this.image = poi.image;
    }

    /**
     * Rebuilds a model from the bytes written by writeToParcel, reading in exactly the same order.
     * A change to one side without the other shifts every later field. The reads overwrite the
     * defaults set first, except distance, which is never parcelled and so stays -1.
     */
    protected POIModel(Parcel in)
    {
        bookmarkedDate = -1;
        isFavorite = false;
        search = "";
        savedName = "";
        distance = -1;
        hasID = false;
        addStore = false;
        building = in.readString();
        categorycode = in.readInt();
        district = in.readString();
        fax = in.readString();
        floor = in.readString();
        groupcode = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        number = in.readString();
        phone = in.readString();
        province = in.readString();
        room = in.readString();
        street = in.readString();
        vietbandoid = in.readString();
        ward = in.readString();
        bookmarkedDate = in.readLong();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isFavorite = in.readByte() != 0;
        search = in.readString();
        savedName = in.readString();
        ArrayList<String> photoList = in.createStringArrayList();
        // photos is never null after unparcelling, even when it was null before writing.
        this.photos = new RealmList<>();
        // A null list was written for a model without photos; it reads back empty.
        if (photoList != null)
            this.photos.addAll(photoList);
        description = in.readString();
        hasID = in.readByte() != 0;
        addStore = in.readByte() != 0;
        website = in.readString();
        guid = in.readString();
        comment = in.readString();
        isMine = in.readByte() != 0;
        image = in.readString();
    }

    public POI.GeoPointModel geoPointModel()
    {
        POI.GeoPointModel model = new POI.GeoPointModel();
        model.latitude = latitude;
        model.longitude = longitude;
        return model;
    }

    public LatLng geoPoint()
    {
        return new LatLng(latitude, longitude);
    }

    /**
     * The order is latitude first, then longitude.
     */
    public double[] geoPointDouble()
    {
        return new double[]{latitude, longitude};
    }

    /**
     * Overwrites both coordinates from the LatLng.
     */
    public void setGeoPoint(LatLng latlng)
    {
        latitude = latlng.getLatitude();
        longitude = latlng.getLongitude();
    }

    /**
     * Joins the non-null, non-empty parts from number to province with ", " and skips the missing
     * ones. Example: number "12", street "Le Loi" and province null give "12, Le Loi, " before the
     * trailing separator is cut, so the result is "12, Le Loi". With all five parts empty it
     * returns "".
     */
    public String getAddress()
    {
        String address = "";
        if (number != null && !number.isEmpty()) {
            address += number;
            address += ", ";
        }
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
        } else if (address.endsWith(", ")) {
            address = address.substring(0, address.length() - 2);
        }
        return address;
    }

    /**
     * Splits a comma-joined address from the right and assigns province, district, ward, street
     * and number in that order. A part is set only while a comma at an index above 0 remains, so
     * fields not reached keep their old values. Example: "12, Le Loi, Ben Nghe, D1, HCM" yields
     * province "HCM", district "D1", ward "Ben Nghe", street "Le Loi" and number "12". For "Le
     * Loi, HCM" only province is parsed; street then becomes "Le Loi" and number "". A null
     * address throws NullPointerException.
     */
    public void setAddress(String address)
    {
        int index = address.lastIndexOf(",");
        if (index > 0) {
            province = address.substring(index + 1).trim();
            address = address.substring(0, index);
        }
        index = address.lastIndexOf(",");
        if (index > 0) {
            district = address.substring(index + 1).trim();
            address = address.substring(0, index);
        }
        index = address.lastIndexOf(",");
        if (index > 0) {
            ward = address.substring(index + 1).trim();
            address = address.substring(0, index);
        }
        index = address.lastIndexOf(",");
        if (index > 0) {
            street = address.substring(index + 1).trim();
            address = address.substring(0, index);
        } else {
            // With no comma left, the whole remainder becomes the street untrimmed, and number
            // then falls to the empty string.
            street = address;
            address = "";
        }
        index = address.lastIndexOf(",");
        if (index > 0) {
            // With extra leading parts, only the segment after the last remaining comma is kept:
            // for "A, 12", number is "12" and "A" is dropped.
            number = address.substring(index + 1).trim();
        } else {
            number = address;
        }
    }

    /**
     * This write order is the read order of the Parcel constructor; distance is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(building);
        dest.writeInt(categorycode);
        dest.writeString(district);
        dest.writeString(fax);
        dest.writeString(floor);
        dest.writeInt(groupcode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(room);
        dest.writeString(street);
        dest.writeString(vietbandoid);
        dest.writeString(ward);
        dest.writeLong(bookmarkedDate);
        dest.writeByte(isFavorite ? (byte) 1 : (byte) 0);
        dest.writeString(search);
        dest.writeString(savedName);
        // A null photos list is written as a null marker, which createStringArrayList reads back
        // as null.
        dest.writeStringList(photos);
        dest.writeString(description);
        dest.writeByte(hasID ? (byte) 1 : (byte) 0);
        dest.writeByte(addStore ? (byte) 1 : (byte) 0);
        dest.writeString(website);
        dest.writeString(guid);
        dest.writeString(comment);
        dest.writeByte(isMine ? (byte) 1 : (byte) 0);
        dest.writeString(image);
    }

    /**
     * No file descriptors are carried, so the content flags are 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild POIModel objects and arrays from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<POIModel> CREATOR = new Creator<POIModel>()
    {
        @Override
        public POIModel createFromParcel(Parcel in)
        {
            return new POIModel(in);
        }

        @Override
        public POIModel[] newArray(int size)
        {
            return new POIModel[size];
        }
    };

    // Field accessors declared by POIModelRealmProxyInterface.
    public long realmGet$bookmarkedDate() { return bookmarkedDate; }
    public void realmSet$bookmarkedDate(long value) { bookmarkedDate = value; }
    public double realmGet$latitude() { return latitude; }
    public void realmSet$latitude(double value) { latitude = value; }
    public double realmGet$longitude() { return longitude; }
    public void realmSet$longitude(double value) { longitude = value; }
    public String realmGet$guid() { return guid; }
    public void realmSet$guid(String value) { guid = value; }
    public String realmGet$fax() { return fax; }
    public void realmSet$fax(String value) { fax = value; }
    public String realmGet$name() { return name; }
    public void realmSet$name(String value) { name = value; }
    public String realmGet$vietbandoid() { return vietbandoid; }
    public void realmSet$vietbandoid(String value) { vietbandoid = value; }
    public String realmGet$comment() { return comment; }
    public void realmSet$comment(String value) { comment = value; }
    public boolean realmGet$isFavorite() { return isFavorite; }
    public void realmSet$isFavorite(boolean value) { isFavorite = value; }
    public String realmGet$phone() { return phone; }
    public void realmSet$phone(String value) { phone = value; }
    public String realmGet$description() { return description; }
    public void realmSet$description(String value) { description = value; }
    public RealmList<String> realmGet$photos() { return photos; }
    public void realmSet$photos(RealmList<String> value) { photos = value; }
    public boolean realmGet$addStore() { return addStore; }
    public void realmSet$addStore(boolean value) { addStore = value; }
    public String realmGet$website() { return website; }
    public void realmSet$website(String value) { website = value; }
    public String realmGet$image() { return image; }
    public void realmSet$image(String value) { image = value; }
    public String realmGet$savedName() { return savedName; }
    public void realmSet$savedName(String value) { savedName = value; }
    public String realmGet$room() { return room; }
    public void realmSet$room(String value) { room = value; }
    public String realmGet$street() { return street; }
    public void realmSet$street(String value) { street = value; }
    public int realmGet$categorycode() { return categorycode; }
    public void realmSet$categorycode(int value) { categorycode = value; }
    public String realmGet$floor() { return floor; }
    public void realmSet$floor(String value) { floor = value; }
    public String realmGet$number() { return number; }
    public void realmSet$number(String value) { number = value; }
    public int realmGet$groupcode() { return groupcode; }
    public void realmSet$groupcode(int value) { groupcode = value; }
    public String realmGet$search() { return search; }
    public void realmSet$search(String value) { search = value; }
    public String realmGet$building() { return building; }
    public void realmSet$building(String value) { building = value; }
    public boolean realmGet$isMine() { return isMine; }
    public void realmSet$isMine(boolean value) { isMine = value; }
    public String realmGet$ward() { return ward; }
    public void realmSet$ward(String value) { ward = value; }
    public String realmGet$district() { return district; }
    public void realmSet$district(String value) { district = value; }
    public String realmGet$province() { return province; }
    public void realmSet$province(String value) { province = value; }
    public boolean realmGet$hasID() { return hasID; }
    public void realmSet$hasID(boolean value) { hasID = value; }
}
