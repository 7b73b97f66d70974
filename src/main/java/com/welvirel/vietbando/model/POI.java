/*
 * Models a point of interest: address parts, codes, coordinates and user state such as the
 * favourite flag, bookmark time and photos. An instance can be filled by Gson from JSON keys,
 * copied from another POI, read from a POIModel database record, converted from a POIStore whose
 * codes are strings and whose position is WKT text, or rebuilt from a Parcel. Coordinate helpers
 * convert latitude and longitude to and from WKT, LatLng, GeoPointModel or an array. Address
 * helpers join the parts into full or shortened text, strip a leading prefix, or split
 * comma-separated text back into parts.
 */
package com.welvirel.vietbando.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.vietbando.vietbandosdk.geometry.LatLng;

import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @todo: class hien dang dung cho 2 muc dich: 1 la de doc du lieu tu json, 2 la de luu trong local database
 */
public class POI implements Parcelable {

  /**
   * Prefixes matched at the start of ward, district and province. The first three include a
   * trailing space, so shortening them leaves no gap after the short form; ADDRESS_TINH has no
   * trailing space.
   */
  public static final String ADDRESS_PHUONG = "Phường ";
  public static final String ADDRESS_QUAN = "Quận ";
  public static final String ADDRESS_HUYEN = "Huyện ";
  public static final String ADDRESS_TINH = "Tỉnh";


  /**
   * Coordinate holder that Gson fills from the Latitude, Longitude, Loc and LocationId keys and
   * that can travel in a Parcel.
   */
  public static class GeoPointModel implements Parcelable {
    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("Loc")
    public String loc;

    @SerializedName("LocationId")
    public String locationId;

    /**
     * Copies each of the four fields into a new instance without calling Object.clone, so no
     * CloneNotSupportedException can arise.
     */
    @Override
    public GeoPointModel clone() {
      GeoPointModel gp = new GeoPointModel();
      gp.latitude = this.latitude;
      gp.longitude = this.longitude;
      gp.loc = this.loc;
      gp.locationId = this.locationId;
      return gp;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(this.latitude);
      dest.writeDouble(this.longitude);
      dest.writeString(this.loc);
      dest.writeString(this.locationId);
    }

    public GeoPointModel() {
    }

    public GeoPointModel(double lat, double lng) {
      this.latitude = lat;
      this.longitude = lng;
    }

    protected GeoPointModel(Parcel in) {
      this.latitude = in.readDouble();
      this.longitude = in.readDouble();
      this.loc = in.readString();
      this.locationId = in.readString();
    }

    public static final Parcelable.Creator<GeoPointModel> CREATOR = new Parcelable.Creator<GeoPointModel>() {
      @Override
      public GeoPointModel createFromParcel(Parcel source) {
        return new GeoPointModel(source);
      }

      @Override
      public GeoPointModel[] newArray(int size) {
        return new GeoPointModel[size];
      }
    };
  }


  @SerializedName("Building")
  public String building;

  @SerializedName("CategoryCode")
  public int categorycode;

  @SerializedName("District")
  public String district;

  @SerializedName("Fax")
  public String fax;

  @SerializedName("Floor")
  public String floor;

  @SerializedName("GroupCode")
  public int groupcode;

  @SerializedName("Latitude")
  public double latitude;

  @SerializedName("Longitude")
  public double longitude;

  @SerializedName("Name")
  public String name;

  public String savedName = "";

  /**
   * Either key fills this field; phone below works the same way with Phone or Telephone.
   */
  @SerializedName(value = "Number", alternate = {"HouseNumber"})
  public String number;

  @SerializedName(value = "Phone", alternate = {"Telephone"})
  public String phone;

  @SerializedName("Province")
  public String province;

  @SerializedName("Room")
  public String room;

  @SerializedName("Street")
  public String street;

  /**
   * Gson reads it from VietbandoId; the Realm PrimaryKey annotation makes it the record key, so
   * stored records need distinct values.
   */
  @SerializedName("VietbandoId")
  @PrimaryKey
  public String vietbandoid;

  @SerializedName("Ward")
  public String ward;
  /**
   * Starts at -1 rather than 0. The POI, POIModel and Parcel paths carry it over, but the POIStore
   * constructor leaves it at -1.
   */
  public long bookmarkedDate = -1;
  @SerializedName("Description")
  public String description;


  public boolean isFavorite = false;

  public ArrayList<String> photos;

  /**
   * Realm indexes this field for queries; it defaults to an empty string rather than null.
   */
  @Index
  public String search = "";

  public boolean hasID = false;

  public boolean addStore = false;



  @SerializedName("Website")
  public String website;



  @SerializedName("Guid")
  public String guid;

  @SerializedName("Comment")
  public String comment;

  @SerializedName("isMine")
  public boolean isMine;

  @SerializedName("Image")
  public String image;



  /**
   * Appends count characters picked from 26 capitals and 10 digits. Math.random() times 36,
   * truncated to int, gives an index from 0 to 35. A count of 0 returns an empty string.
   */
  public static String randomAlphaNumeric(int count) {
    final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    StringBuilder builder = new StringBuilder();
    while (count-- != 0) {
      int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
      builder.append(ALPHA_NUMERIC_STRING.charAt(character));
    }
    return builder.toString();
  }


  /**
   * Copies each field and gives photos its own list, so later edits to one list do not show in the
   * other. A null source leaves every default in place. The transient distance and storeMedia are
   * not copied.
   */
  public POI(POI poi) {
    if (poi == null)
      return;
    building = poi.building;
    categorycode = poi.categorycode;
    district = poi.district;
    fax = poi.fax;
    floor = poi.floor;
    groupcode = poi.groupcode;
    latitude = poi.latitude;
    longitude = poi.longitude;
    name = poi.name;
    number = poi.number;
    phone = poi.phone;
    province = poi.province;
    room = poi.room;
    street = poi.street;
    vietbandoid = poi.vietbandoid;
    ward = poi.ward;
    bookmarkedDate = poi.bookmarkedDate;
    isFavorite = poi.isFavorite;
    search = poi.search;
    savedName = poi.savedName;
    description = poi.description;
    if (poi.photos != null) {
      photos = new ArrayList<>();
      for (String photo : poi.photos) {
        photos.add(photo);
      }
    }
    hasID = poi.hasID;
    addStore = poi.addStore;
    website = poi.website;
    guid = poi.guid;
    comment = poi.comment;
    image = poi.image;
    isMine = poi.isMine;
  }

  public POI() {

  }

  /**
   * @param model the POIModel need to be converted to POI Entity
   */
  public POI(POIModel model) {
    building = model.realmGet$building();
    categorycode = model.realmGet$categorycode();
    district = model.realmGet$district();
    fax = model.realmGet$fax();
    floor = model.realmGet$floor();
    groupcode = model.realmGet$groupcode();
    latitude = model.realmGet$latitude();
    longitude = model.realmGet$longitude();
    name = model.realmGet$name();
    number = model.realmGet$number();
    phone = model.realmGet$phone();
    province = model.realmGet$province();
    room = model.realmGet$room();
    street = model.realmGet$street();
    vietbandoid = model.realmGet$vietbandoid();
    ward = model.realmGet$ward();
    bookmarkedDate = model.realmGet$bookmarkedDate();
    isFavorite = model.realmGet$isFavorite();
    search = model.realmGet$search();
    savedName = model.realmGet$savedName();
    description = model.realmGet$description();
    if (model.realmGet$photos() != null) {
      photos = new ArrayList<>();
      for (String photo : model.realmGet$photos()) {
        photos.add(photo);
      }
    }
    hasID = model.realmGet$hasID();
    addStore = model.realmGet$addStore();
    website = model.realmGet$website();
    comment = model.realmGet$comment();
    isMine = model.realmGet$isMine();
    image = model.realmGet$image();
    guid = model.realmGet$guid();
  }


  /**
   * Category and group codes arrive as strings, so a null or non-numeric value is caught and
   * leaves the code at 0. The coord text goes through parseWKT, and housenumber and telephone map
   * to number and phone. Favourite, bookmark, photos, search and savedName keep their defaults.
   */
  public POI(POIStore store) {
    this.building = store.building;
    try {
      categorycode = Integer.parseInt(store.categorycode);
    } catch (Exception e) {

    }
    this.district = store.district;
    this.fax = store.fax;
    this.floor = store.floor;
    try {
      groupcode = Integer.parseInt(store.groupcode);
    } catch (Exception e) {

    }
    parseWKT(store.coord);
    this.name = store.name;
    this.number = store.housenumber;
    this.phone = store.telephone;
    this.province = store.province;
    this.room = store.room;
    this.street = store.street;
    this.vietbandoid = store.vietbandoid;
    this.ward = store.ward;
    this.description = store.description;
    website = store.website;
    this.guid = store.guid;
    this.isMine = store.isMine;
    this.image = store.image;
    this.comment = store.comment;
  }

  /**
   * Builds name + "_" + number + "_" + street, dropping an empty number or street, and clears
   * hasID. Example: name "Cafe 1", number "12", street "Le Loi" give "Cafe 1_12_Le Loi", which
   * becomes "Cafe_1_12_Le_Loi" below. With no number the result has a double underscore
   * ("Cafe_1__Le_Loi"). A null name becomes the text "null". Letters with diacritics are removed,
   * not replaced.
   */
  public String generateVBDID() {
    hasID = false;
    String vbdid = "";
    if (number != null && !number.isEmpty()) {
      vbdid = vbdid + number;
    }

    if (street != null && !street.isEmpty()) {
      vbdid = vbdid + "_" + street;
    }

    vbdid = name + "_" + vbdid;
    // keep only ASCII letters, digits, underscores and spaces, then turn spaces into underscores
    vbdid = vbdid.replaceAll("[^a-zA-Z0-9_ ]", "");
    vbdid = vbdid.replace(" ", "_");
    return vbdid;
  }

  /**
   * Longitude comes before latitude, as parseWKT expects. Example: latitude 10.5 and longitude
   * 106.25 give "POINT (106.25 10.5)".
   */
  public String geoPointWKT() {
    return "POINT (" + longitude + " " + latitude + ")";
  }

  /**
   * Accepts both "POINT (" and "POINT(" forms, drops the bracket, splits on single spaces and
   * reads longitude, then latitude. Any failure is caught and printed, including a null string or
   * a missing second number; a longitude parsed before the failure keeps its new value.
   */
  public void parseWKT(String wktString) {
    try {
      wktString = wktString.replace("POINT (", "");
      wktString = wktString.replace("POINT(", "");
      wktString = wktString.replace(")", "");
      String[] components = wktString.split(" ");
      this.longitude = Double.parseDouble(components[0]);
      this.latitude = Double.parseDouble(components[1]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only latitude and longitude are set; loc and locationId stay null.
   */
  public GeoPointModel geoPointModel() {
    GeoPointModel gp = new GeoPointModel();
    gp.latitude = latitude;
    gp.longitude = longitude;
    return gp;
  }

  public LatLng geoPoint() {
    return new LatLng(latitude, longitude);
  }

  /**
   * Order is latitude, then longitude, the reverse of the WKT text.
   */
  public double[] geoPointDouble() {
    return new double[]{latitude, longitude};
  }

  public void setGeoPoint(LatLng latLng) {
    latitude = latLng.getLatitude();
    longitude = latLng.getLongitude();
  }

  /**
   * Instance constants used by the address helpers below; ADDRESS_THI_XA is read only by
   * getRawDistrict and ADDRESS_XA only by getRawWard.
   */
  final String ADDRESS_QUAN_SHORT = "Q.";
  final String ADDRESS_HUYEN_SHORT = "H.";
  final String ADDRESS_THI_XA = "Thị Xã ";
  final String ADDRESS_PHUONG_SHORT = "P.";
  final String ADDRESS_XA = "Xã ";
  final String ADDRESS_TP = "Thành Phố";
  final String ADDRESS_TP_SHORT = "TP.";
  final String ADDRESS_TINH_SHORT = "T.";

  /**
   * Joins the non-empty parts with single spaces and shortens at most one leading prefix each on
   * ward, district and province. Example: "Phường 5", "Quận 1", "Thành Phố X" become "P.5 Q.1 TP.
   * X", since the ward and district prefixes include their space and ADDRESS_TP does not. A
   * trailing space remains when province is empty.
   */
  public String getAddressShort() {
    String info = "";

    if (number != null && !number.isEmpty()) {
      info += number;
      info += " ";
    }

    if (room != null && !room.isEmpty()) {
      info += room;
      info += " ";
    }

    if (floor != null && !floor.isEmpty()) {
      info += floor;
      info += " ";
    }

    if (street != null && !street.isEmpty()) {
      info += street;
      info += " ";
    }

    if (ward != null && !ward.isEmpty()) {
      String addressWard = ward;
      if (ward.startsWith(ADDRESS_PHUONG)) {
        addressWard = ward.replaceFirst(ADDRESS_PHUONG, ADDRESS_PHUONG_SHORT);
      }
      info += addressWard;
      info += " ";
    }

    if (district != null && !district.isEmpty()) {
      String addressDistrict = district;
      if (district.startsWith(ADDRESS_QUAN)) {
        addressDistrict = district.replaceFirst(ADDRESS_QUAN, ADDRESS_QUAN_SHORT);
      } else if (district.startsWith(ADDRESS_HUYEN)) {
        addressDistrict = district.replaceFirst(ADDRESS_HUYEN, ADDRESS_HUYEN_SHORT);
      }
      info += addressDistrict;
      info += " ";
    }

    if (province != null && !province.isEmpty()) {
      String addressProvince = province;
      if (province.startsWith(ADDRESS_TP)) {
        addressProvince = province.replaceFirst(ADDRESS_TP, ADDRESS_TP_SHORT);
      } else if (province.startsWith(ADDRESS_TINH)) {
        addressProvince = province.replaceFirst(ADDRESS_TINH, ADDRESS_TINH_SHORT);
      }
      info += addressProvince;
    }
    return info;
  }

  /**
   * Strips a leading ADDRESS_TP or ADDRESS_TINH but keeps the space after it, so "Tỉnh X" gives "
   * X". A province with neither prefix, or a null or empty one, yields an empty string.
   */
  public String getRawProvince() {
    String info = "";
    if (province != null && !province.isEmpty()) {
      if (province.startsWith(ADDRESS_TP)) {
        info = province.replaceFirst(ADDRESS_TP, "");
      } else if (province.startsWith(ADDRESS_TINH)) {
        info = province.replaceFirst(ADDRESS_TINH, "");
      }
    }
    return info;

  }

  /**
   * Unlike the province and ward versions, a district with no known prefix is returned unchanged;
   * only a null or empty district gives "". Example: "Quận 1" gives "1".
   */
  public String getRawDistrict() {
    String info = "";
    if (district != null && !district.isEmpty()) {
      info = district;
      if (district.startsWith(ADDRESS_QUAN)) {
        info = district.replaceFirst(ADDRESS_QUAN, "");
      } else if (district.startsWith(ADDRESS_HUYEN)) {
        info = district.replaceFirst(ADDRESS_HUYEN, "");
      } else if (district.startsWith(ADDRESS_THI_XA)) {
        info = district.replaceFirst(ADDRESS_THI_XA, "");
      }
    }
    return info;

  }

  /**
   * Removes a leading ADDRESS_PHUONG or ADDRESS_XA, both of which include their space, so "Xã Y"
   * gives "Y"; any other ward yields an empty string.
   */
  public String getRawWard() {
    String info = "";
    if (ward != null && !ward.isEmpty()) {
      if (ward.startsWith(ADDRESS_PHUONG)) {
        info = ward.replaceFirst(ADDRESS_PHUONG, "");
      } else if (ward.startsWith(ADDRESS_XA)) {
        info = ward.replaceFirst(ADDRESS_XA, "");
      }
    }
    return info;

  }

  /**
   * Skips null or empty parts. A room is followed by a space and every other part by ", ".
   * Example: number "12", room "A1", floor "3", street "Le Loi", province "P" give "12, A1 3, Le
   * Loi, P". With no province the text ends in ", ".
   */
  public String getAddress() {
    String info = "";

    if (number != null && !number.isEmpty()) {
      info += number;
      info += ", ";
    }

    if (room != null && !room.isEmpty()) {
      info += room;
      info += " ";
    }

    if (floor != null && !floor.isEmpty()) {
      info += floor;
      info += ", ";
    }

    if (street != null && !street.isEmpty()) {
      info += street;
      info += ", ";
    }

    if (ward != null && !ward.isEmpty()) {
      info += ward;
      info += ", ";
    }

    if (district != null && !district.isEmpty()) {
      info += district;
      info += ", ";
    }

    if (province != null && !province.isEmpty()) {
      info += province;
    }
    return info;
  }

  // Splits a comma-separated address from the end: province, district, ward, street, number.
  public void setAddress(String address) {
    // A comma at index 0 is not used as a separator. Example: "12, Le Loi, W, D, P" sets province
    // "P", district "D", ward "W", street "Le Loi", number "12". Province, district and ward keep
    // their old values when no comma is left for them; street and number are always set, and
    // number is "" when nothing precedes the street. The address must not be null, and number is
    // not trimmed when another comma precedes it.
    int index = address.lastIndexOf(",");
    String remaining = address;
    if (index > 0) {
      remaining = address.substring(0, index);
      province = address.substring(index + 1).trim();
    }
    index = remaining.lastIndexOf(",");
    if (index > 0) {
      district = remaining.substring(index + 1).trim();
      remaining = remaining.substring(0, index);
    }
    index = remaining.lastIndexOf(",");
    if (index > 0) {
      ward = remaining.substring(index + 1).trim();
      remaining = remaining.substring(0, index);
    }
    index = remaining.lastIndexOf(",");
    if (index > 0) {
      street = remaining.substring(index + 1).trim();
      remaining = remaining.substring(0, index);
    } else {
      street = remaining;
      remaining = "";
    }
    index = remaining.lastIndexOf(",");
    if (index > 0) {
      number = remaining.substring(index + 1);
    } else {
      number = remaining;
    }
  }

  /**
   * Transient, so Gson skips it; it is also left out of the Parcel form and the copy constructors.
   */
  public transient double distance = -1;

  /**
   * Same joining rules as getAddress but begins at room, so the house number is left out.
   */
  public String getAddressWithoutNumber() {
    String info = "";

    if (room != null && !room.isEmpty()) {
      info += room;
      info += " ";
    }

    if (floor != null && !floor.isEmpty()) {
      info += floor;
      info += ", ";
    }

    if (street != null && !street.isEmpty()) {
      info += street;
      info += ", ";
    }

    if (ward != null && !ward.isEmpty()) {
      info += ward;
      info += ", ";
    }

    if (district != null && !district.isEmpty()) {
      info += district;
      info += ", ";
    }

    if (province != null && !province.isEmpty()) {
      info += province;
    }
    return info;
  }

  /**
   * For integer fields whose JSON may be an empty string: JSON null stays null, "" becomes 0, and
   * numeric text or an unquoted number, such as 12, is parsed. Other text raises
   * JsonSyntaxException wrapping the NumberFormatException.
   */
  public static class EmptyStringToIntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter writer, Integer value) throws IOException {
      if (value == null) {
        writer.nullValue();
        return;
      }
      writer.value(value);
    }

    @Override
    public Integer read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      try {
        String stringValue = reader.nextString();
        if ("".equals(stringValue)) {
          return 0;
        }
        return Integer.parseInt(stringValue);
      } catch (NumberFormatException e) {
        throw new JsonSyntaxException(e);
      }
    }
  }

  /**
   * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on one
   * side only shifts every later read. Booleans come back from single bytes, where any non-zero
   * value is true.
   */
  protected POI(Parcel in) {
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
    isFavorite = in.readByte() != 0;
    description = in.readString();
    photos = in.createStringArrayList();
    search = in.readString();
    savedName = in.readString();
    hasID = in.readByte() != 0;
    addStore = in.readByte() != 0;
    website = in.readString();
    guid = in.readString();
    comment = in.readString();
    isMine = in.readByte() != 0;
    image = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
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
    dest.writeByte((byte) (isFavorite ? 1 : 0));
    dest.writeString(description);
    dest.writeStringList(photos);
    dest.writeString(search);
    dest.writeString(savedName);
    dest.writeByte((byte) (hasID ? 1 : 0));
    dest.writeByte((byte) (addStore ? 1 : 0));
    dest.writeString(website);
    dest.writeString(guid);
    dest.writeString(comment);
    dest.writeByte((byte) (isMine ? 1 : 0));
    dest.writeString(image);
  }

  public static final Creator<POI> CREATOR = new Creator<POI>() {
    @Override
    public POI createFromParcel(Parcel in) {
      return new POI(in);
    }

    @Override
    public POI[] newArray(int size) {
      return new POI[size];
    }
  };

  /**
   * No constructor here sets, copies or parcels this field.
   */
  public ResultGetStoreMedia storeMedia;
}
