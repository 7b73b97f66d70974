package vdfs;

/**
 * Holds the two message types MQ_Streetview_Metadata and MQ_Streetview_Buffer, each with a Builder
 * and a read-only interface. It has no instances.
 */
public final class MQStreetview {
  private MQStreetview() {}
  /**
   * Neither message declares extensions, so there is nothing to register.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code MQ_Streetview_Metadata}
   */
  public  static final class MQ_Streetview_Metadata extends
      com.google.protobuf.GeneratedMessageLite<
          MQ_Streetview_Metadata, MQ_Streetview_Metadata.Builder> implements
      // @@protoc_insertion_point(message_implements:MQ_Streetview_Metadata)
      MQ_Streetview_MetadataOrBuilder {
    /**
     * Strings start as "" rather than null, so the getters never return null, even for fields
     * never set or parsed.
     */
    private MQ_Streetview_Metadata() {
      Uuid_ = "";
      deviceId_ = "";
      user_ = "";
      sessionId_ = "";
      name_ = "";
      address_ = "";
    }
    /**
     * Holds one presence bit per field: field n uses bit n - 1, from 0x1 for _uuid up to 0x400 for
     * address. The has-methods read these bits, because the stored value alone cannot tell an
     * unset field from one set to its default.
     */
    private int bitField0_;
    /**
     * -1 means the required-field check has not run or was not cached, 0 means it failed, and 1
     * means it passed.
     */
    private byte memoizedIsInitialized = -1;
    public static final int _UUID_FIELD_NUMBER = 1;
    private java.lang.String Uuid_;
    /**
     * <code>required string _uuid = 1;</code>
     * @return Whether the uuid field is set.
     */
    @java.lang.Override
    public boolean hasUuid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @return The uuid.
     */
    @java.lang.Override
    public java.lang.String getUuid() {
      return Uuid_;
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @return The bytes for uuid.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUuidBytes() {
      // Encodes a new ByteString from the stored String on every call; nothing is cached between
      // calls.
      return com.google.protobuf.ByteString.copyFromUtf8(Uuid_);
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @param value The uuid to set.
     */
    private void setUuid(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
      Uuid_ = value;
    }
    /**
     * <code>required string _uuid = 1;</code>
     */
    private void clearUuid() {
      bitField0_ = (bitField0_ & ~0x00000001);
      Uuid_ = getDefaultInstance().getUuid();
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @param value The bytes for uuid to set.
     */
    private void setUuidBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      Uuid_ = value.toStringUtf8();
    }

    public static final int DEVICEID_FIELD_NUMBER = 2;
    private java.lang.String deviceId_;
    /**
     * <code>required string deviceId = 2;</code>
     * @return Whether the deviceId field is set.
     */
    @java.lang.Override
    public boolean hasDeviceId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string deviceId = 2;</code>
     * @return The deviceId.
     */
    @java.lang.Override
    public java.lang.String getDeviceId() {
      return deviceId_;
    }
    /**
     * <code>required string deviceId = 2;</code>
     * @return The bytes for deviceId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getDeviceIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(deviceId_);
    }
    /**
     * <code>required string deviceId = 2;</code>
     * @param value The deviceId to set.
     */
    private void setDeviceId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      deviceId_ = value;
    }
    /**
     * <code>required string deviceId = 2;</code>
     */
    private void clearDeviceId() {
      bitField0_ = (bitField0_ & ~0x00000002);
      deviceId_ = getDefaultInstance().getDeviceId();
    }
    /**
     * <code>required string deviceId = 2;</code>
     * @param value The bytes for deviceId to set.
     */
    private void setDeviceIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000002;
      deviceId_ = value.toStringUtf8();
    }

    public static final int LATITUDE_FIELD_NUMBER = 3;
    private double latitude_;
    /**
     * <code>required double latitude = 3;</code>
     * @return Whether the latitude field is set.
     */
    @java.lang.Override
    public boolean hasLatitude() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required double latitude = 3;</code>
     * @return The latitude.
     */
    @java.lang.Override
    public double getLatitude() {
      return latitude_;
    }
    /**
     * <code>required double latitude = 3;</code>
     * @param value The latitude to set.
     */
    private void setLatitude(double value) {
      bitField0_ |= 0x00000004;
      latitude_ = value;
    }
    /**
     * <code>required double latitude = 3;</code>
     */
    private void clearLatitude() {
      bitField0_ = (bitField0_ & ~0x00000004);
      latitude_ = 0D;
    }

    public static final int LONGITUDE_FIELD_NUMBER = 4;
    private double longitude_;
    /**
     * <code>required double longitude = 4;</code>
     * @return Whether the longitude field is set.
     */
    @java.lang.Override
    public boolean hasLongitude() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required double longitude = 4;</code>
     * @return The longitude.
     */
    @java.lang.Override
    public double getLongitude() {
      return longitude_;
    }
    /**
     * <code>required double longitude = 4;</code>
     * @param value The longitude to set.
     */
    private void setLongitude(double value) {
      bitField0_ |= 0x00000008;
      longitude_ = value;
    }
    /**
     * <code>required double longitude = 4;</code>
     */
    private void clearLongitude() {
      bitField0_ = (bitField0_ & ~0x00000008);
      longitude_ = 0D;
    }

    public static final int CAPTUREDTIME_FIELD_NUMBER = 5;
    private long capturedTime_;
    /**
     * <code>required int64 capturedTime = 5;</code>
     * @return Whether the capturedTime field is set.
     */
    @java.lang.Override
    public boolean hasCapturedTime() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>required int64 capturedTime = 5;</code>
     * @return The capturedTime.
     */
    @java.lang.Override
    public long getCapturedTime() {
      return capturedTime_;
    }
    /**
     * <code>required int64 capturedTime = 5;</code>
     * @param value The capturedTime to set.
     */
    private void setCapturedTime(long value) {
      bitField0_ |= 0x00000010;
      capturedTime_ = value;
    }
    /**
     * <code>required int64 capturedTime = 5;</code>
     */
    private void clearCapturedTime() {
      bitField0_ = (bitField0_ & ~0x00000010);
      capturedTime_ = 0L;
    }

    public static final int SPEED_FIELD_NUMBER = 6;
    private double speed_;
    /**
     * <code>required double speed = 6;</code>
     * @return Whether the speed field is set.
     */
    @java.lang.Override
    public boolean hasSpeed() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>required double speed = 6;</code>
     * @return The speed.
     */
    @java.lang.Override
    public double getSpeed() {
      return speed_;
    }
    /**
     * <code>required double speed = 6;</code>
     * @param value The speed to set.
     */
    private void setSpeed(double value) {
      bitField0_ |= 0x00000020;
      speed_ = value;
    }
    /**
     * <code>required double speed = 6;</code>
     */
    private void clearSpeed() {
      bitField0_ = (bitField0_ & ~0x00000020);
      speed_ = 0D;
    }

    public static final int HEADING_FIELD_NUMBER = 7;
    private double heading_;
    /**
     * <code>required double heading = 7;</code>
     * @return Whether the heading field is set.
     */
    @java.lang.Override
    public boolean hasHeading() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>required double heading = 7;</code>
     * @return The heading.
     */
    @java.lang.Override
    public double getHeading() {
      return heading_;
    }
    /**
     * <code>required double heading = 7;</code>
     * @param value The heading to set.
     */
    private void setHeading(double value) {
      bitField0_ |= 0x00000040;
      heading_ = value;
    }
    /**
     * <code>required double heading = 7;</code>
     */
    private void clearHeading() {
      bitField0_ = (bitField0_ & ~0x00000040);
      heading_ = 0D;
    }

    public static final int USER_FIELD_NUMBER = 8;
    private java.lang.String user_;
    /**
     * <code>required string user = 8;</code>
     * @return Whether the user field is set.
     */
    @java.lang.Override
    public boolean hasUser() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>required string user = 8;</code>
     * @return The user.
     */
    @java.lang.Override
    public java.lang.String getUser() {
      return user_;
    }
    /**
     * <code>required string user = 8;</code>
     * @return The bytes for user.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUserBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(user_);
    }
    /**
     * <code>required string user = 8;</code>
     * @param value The user to set.
     */
    private void setUser(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
      user_ = value;
    }
    /**
     * <code>required string user = 8;</code>
     */
    private void clearUser() {
      bitField0_ = (bitField0_ & ~0x00000080);
      user_ = getDefaultInstance().getUser();
    }
    /**
     * <code>required string user = 8;</code>
     * @param value The bytes for user to set.
     */
    private void setUserBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000080;
      user_ = value.toStringUtf8();
    }

    public static final int SESSIONID_FIELD_NUMBER = 9;
    private java.lang.String sessionId_;
    /**
     * <code>required string sessionId = 9;</code>
     * @return Whether the sessionId field is set.
     */
    @java.lang.Override
    public boolean hasSessionId() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>required string sessionId = 9;</code>
     * @return The sessionId.
     */
    @java.lang.Override
    public java.lang.String getSessionId() {
      return sessionId_;
    }
    /**
     * <code>required string sessionId = 9;</code>
     * @return The bytes for sessionId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSessionIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(sessionId_);
    }
    /**
     * <code>required string sessionId = 9;</code>
     * @param value The sessionId to set.
     */
    private void setSessionId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
      sessionId_ = value;
    }
    /**
     * <code>required string sessionId = 9;</code>
     */
    private void clearSessionId() {
      bitField0_ = (bitField0_ & ~0x00000100);
      sessionId_ = getDefaultInstance().getSessionId();
    }
    /**
     * <code>required string sessionId = 9;</code>
     * @param value The bytes for sessionId to set.
     */
    private void setSessionIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000100;
      sessionId_ = value.toStringUtf8();
    }

    public static final int NAME_FIELD_NUMBER = 10;
    private java.lang.String name_;
    /**
     * <code>optional string name = 10;</code>
     * @return Whether the name field is set.
     */
    @java.lang.Override
    public boolean hasName() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional string name = 10;</code>
     * @return The name.
     */
    @java.lang.Override
    public java.lang.String getName() {
      return name_;
    }
    /**
     * <code>optional string name = 10;</code>
     * @return The bytes for name.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>optional string name = 10;</code>
     * @param value The name to set.
     */
    private void setName(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
      name_ = value;
    }
    /**
     * <code>optional string name = 10;</code>
     */
    private void clearName() {
      bitField0_ = (bitField0_ & ~0x00000200);
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>optional string name = 10;</code>
     * @param value The bytes for name to set.
     */
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000200;
      name_ = value.toStringUtf8();
    }

    public static final int ADDRESS_FIELD_NUMBER = 11;
    private java.lang.String address_;
    /**
     * <code>optional string address = 11;</code>
     * @return Whether the address field is set.
     */
    @java.lang.Override
    public boolean hasAddress() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional string address = 11;</code>
     * @return The address.
     */
    @java.lang.Override
    public java.lang.String getAddress() {
      return address_;
    }
    /**
     * <code>optional string address = 11;</code>
     * @return The bytes for address.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAddressBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(address_);
    }
    /**
     * <code>optional string address = 11;</code>
     * @param value The address to set.
     */
    private void setAddress(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
      address_ = value;
    }
    /**
     * <code>optional string address = 11;</code>
     */
    private void clearAddress() {
      bitField0_ = (bitField0_ & ~0x00000400);
      address_ = getDefaultInstance().getAddress();
    }
    /**
     * <code>optional string address = 11;</code>
     * @param value The bytes for address to set.
     */
    private void setAddressBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000400;
      address_ = value.toStringUtf8();
    }

    /**
     * Fields are written in ascending field-number order, and only when their presence bit is set.
     * A string explicitly set to "" or a double set to 0.0 is still written, while an unset field
     * is left out entirely. Unknown fields kept from parsing are written last.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeString(1, getUuid());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeString(2, getDeviceId());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeDouble(3, latitude_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeDouble(4, longitude_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(5, capturedTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeDouble(6, speed_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeDouble(7, heading_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeString(8, getUser());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeString(9, getSessionId());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeString(10, getName());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeString(11, getAddress());
      }
      unknownFields.writeTo(output);
    }

    /**
     * The result is cached in memoizedSerializedSize, where -1 means not yet computed. The cache
     * relies on a built message never changing afterwards. Each term must match what writeTo
     * emits, or the declared size and the bytes written disagree.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // For example, computeStringSize(1, "abc") is 1 tag byte, 1 length byte and 3 UTF-8 bytes,
      // which is 5. Strings of 128 bytes or more need a second length byte.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getUuid());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getDeviceId());
      }
      // For example, computeDoubleSize(3, x) is 1 tag byte plus 8 value bytes, which is 9. A
      // double always costs the same 9 bytes here, whatever its value.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(3, latitude_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(4, longitude_);
      }
      // Varint size depends on the value: 0 to 127 cost 1 byte after the tag, and any negative
      // value costs 10.
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(5, capturedTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(6, speed_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(7, heading_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(8, getUser());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(9, getSessionId());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(10, getName());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(11, getAddress());
      }
      // Unknown fields kept from parsing are counted too, because writeTo emits them.
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parseFrom variant parses against DEFAULT_INSTANCE. Each throws
     * InvalidProtocolBufferException if the input is malformed or any of the nine required fields
     * is missing.
     */
    public static MQ_Streetview_Metadata parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MQ_Streetview_Metadata parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MQ_Streetview_Metadata parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MQ_Streetview_Metadata parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MQ_Streetview_Metadata parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MQ_Streetview_Metadata parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes as one message. It returns
     * null if the stream is already at its end.
     */
    public static MQ_Streetview_Metadata parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MQ_Streetview_Metadata parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MQ_Streetview_Metadata parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MQ_Streetview_Metadata parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from the empty default instance, with every field unset.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype into a fresh builder, so its presence bits come across along with its
     * values and unknown fields.
     */
    public static Builder newBuilder(MQ_Streetview_Metadata prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code MQ_Streetview_Metadata}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          MQ_Streetview_Metadata, Builder> implements
        // @@protoc_insertion_point(builder_implements:MQ_Streetview_Metadata)
        MQ_Streetview_MetadataOrBuilder {
      // Construct using MQStreetview.MQ_Streetview_Metadata.newBuilder()
      private Builder() {
        // The builder edits a private copy of the message. Each setter and clear method calls
        // copyOnWrite before changing it, so a message already returned from build() keeps its
        // values.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>required string _uuid = 1;</code>
       * @return Whether the uuid field is set.
       */
      @java.lang.Override
      public boolean hasUuid() {
        return instance.hasUuid();
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @return The uuid.
       */
      @java.lang.Override
      public java.lang.String getUuid() {
        return instance.getUuid();
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @return The bytes for uuid.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getUuidBytes() {
        return instance.getUuidBytes();
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @param value The uuid to set.
       * @return This builder for chaining.
       */
      public Builder setUuid(
          java.lang.String value) {
        // copyOnWrite must come before the change; otherwise a previously built message sharing
        // this instance would be changed too.
        copyOnWrite();
        instance.setUuid(value);
        return this;
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearUuid() {
        copyOnWrite();
        instance.clearUuid();
        return this;
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @param value The bytes for uuid to set.
       * @return This builder for chaining.
       */
      public Builder setUuidBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUuidBytes(value);
        return this;
      }

      /**
       * <code>required string deviceId = 2;</code>
       * @return Whether the deviceId field is set.
       */
      @java.lang.Override
      public boolean hasDeviceId() {
        return instance.hasDeviceId();
      }
      /**
       * <code>required string deviceId = 2;</code>
       * @return The deviceId.
       */
      @java.lang.Override
      public java.lang.String getDeviceId() {
        return instance.getDeviceId();
      }
      /**
       * <code>required string deviceId = 2;</code>
       * @return The bytes for deviceId.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getDeviceIdBytes() {
        return instance.getDeviceIdBytes();
      }
      /**
       * <code>required string deviceId = 2;</code>
       * @param value The deviceId to set.
       * @return This builder for chaining.
       */
      public Builder setDeviceId(
          java.lang.String value) {
        copyOnWrite();
        instance.setDeviceId(value);
        return this;
      }
      /**
       * <code>required string deviceId = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearDeviceId() {
        copyOnWrite();
        instance.clearDeviceId();
        return this;
      }
      /**
       * <code>required string deviceId = 2;</code>
       * @param value The bytes for deviceId to set.
       * @return This builder for chaining.
       */
      public Builder setDeviceIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setDeviceIdBytes(value);
        return this;
      }

      /**
       * <code>required double latitude = 3;</code>
       * @return Whether the latitude field is set.
       */
      @java.lang.Override
      public boolean hasLatitude() {
        return instance.hasLatitude();
      }
      /**
       * <code>required double latitude = 3;</code>
       * @return The latitude.
       */
      @java.lang.Override
      public double getLatitude() {
        return instance.getLatitude();
      }
      /**
       * <code>required double latitude = 3;</code>
       * @param value The latitude to set.
       * @return This builder for chaining.
       */
      public Builder setLatitude(double value) {
        copyOnWrite();
        instance.setLatitude(value);
        return this;
      }
      /**
       * <code>required double latitude = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearLatitude() {
        copyOnWrite();
        instance.clearLatitude();
        return this;
      }

      /**
       * <code>required double longitude = 4;</code>
       * @return Whether the longitude field is set.
       */
      @java.lang.Override
      public boolean hasLongitude() {
        return instance.hasLongitude();
      }
      /**
       * <code>required double longitude = 4;</code>
       * @return The longitude.
       */
      @java.lang.Override
      public double getLongitude() {
        return instance.getLongitude();
      }
      /**
       * <code>required double longitude = 4;</code>
       * @param value The longitude to set.
       * @return This builder for chaining.
       */
      public Builder setLongitude(double value) {
        copyOnWrite();
        instance.setLongitude(value);
        return this;
      }
      /**
       * <code>required double longitude = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearLongitude() {
        copyOnWrite();
        instance.clearLongitude();
        return this;
      }

      /**
       * <code>required int64 capturedTime = 5;</code>
       * @return Whether the capturedTime field is set.
       */
      @java.lang.Override
      public boolean hasCapturedTime() {
        return instance.hasCapturedTime();
      }
      /**
       * <code>required int64 capturedTime = 5;</code>
       * @return The capturedTime.
       */
      @java.lang.Override
      public long getCapturedTime() {
        return instance.getCapturedTime();
      }
      /**
       * <code>required int64 capturedTime = 5;</code>
       * @param value The capturedTime to set.
       * @return This builder for chaining.
       */
      public Builder setCapturedTime(long value) {
        copyOnWrite();
        instance.setCapturedTime(value);
        return this;
      }
      /**
       * <code>required int64 capturedTime = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearCapturedTime() {
        copyOnWrite();
        instance.clearCapturedTime();
        return this;
      }

      /**
       * <code>required double speed = 6;</code>
       * @return Whether the speed field is set.
       */
      @java.lang.Override
      public boolean hasSpeed() {
        return instance.hasSpeed();
      }
      /**
       * <code>required double speed = 6;</code>
       * @return The speed.
       */
      @java.lang.Override
      public double getSpeed() {
        return instance.getSpeed();
      }
      /**
       * <code>required double speed = 6;</code>
       * @param value The speed to set.
       * @return This builder for chaining.
       */
      public Builder setSpeed(double value) {
        copyOnWrite();
        instance.setSpeed(value);
        return this;
      }
      /**
       * <code>required double speed = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearSpeed() {
        copyOnWrite();
        instance.clearSpeed();
        return this;
      }

      /**
       * <code>required double heading = 7;</code>
       * @return Whether the heading field is set.
       */
      @java.lang.Override
      public boolean hasHeading() {
        return instance.hasHeading();
      }
      /**
       * <code>required double heading = 7;</code>
       * @return The heading.
       */
      @java.lang.Override
      public double getHeading() {
        return instance.getHeading();
      }
      /**
       * <code>required double heading = 7;</code>
       * @param value The heading to set.
       * @return This builder for chaining.
       */
      public Builder setHeading(double value) {
        copyOnWrite();
        instance.setHeading(value);
        return this;
      }
      /**
       * <code>required double heading = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearHeading() {
        copyOnWrite();
        instance.clearHeading();
        return this;
      }

      /**
       * <code>required string user = 8;</code>
       * @return Whether the user field is set.
       */
      @java.lang.Override
      public boolean hasUser() {
        return instance.hasUser();
      }
      /**
       * <code>required string user = 8;</code>
       * @return The user.
       */
      @java.lang.Override
      public java.lang.String getUser() {
        return instance.getUser();
      }
      /**
       * <code>required string user = 8;</code>
       * @return The bytes for user.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getUserBytes() {
        return instance.getUserBytes();
      }
      /**
       * <code>required string user = 8;</code>
       * @param value The user to set.
       * @return This builder for chaining.
       */
      public Builder setUser(
          java.lang.String value) {
        copyOnWrite();
        instance.setUser(value);
        return this;
      }
      /**
       * <code>required string user = 8;</code>
       * @return This builder for chaining.
       */
      public Builder clearUser() {
        copyOnWrite();
        instance.clearUser();
        return this;
      }
      /**
       * <code>required string user = 8;</code>
       * @param value The bytes for user to set.
       * @return This builder for chaining.
       */
      public Builder setUserBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUserBytes(value);
        return this;
      }

      /**
       * <code>required string sessionId = 9;</code>
       * @return Whether the sessionId field is set.
       */
      @java.lang.Override
      public boolean hasSessionId() {
        return instance.hasSessionId();
      }
      /**
       * <code>required string sessionId = 9;</code>
       * @return The sessionId.
       */
      @java.lang.Override
      public java.lang.String getSessionId() {
        return instance.getSessionId();
      }
      /**
       * <code>required string sessionId = 9;</code>
       * @return The bytes for sessionId.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getSessionIdBytes() {
        return instance.getSessionIdBytes();
      }
      /**
       * <code>required string sessionId = 9;</code>
       * @param value The sessionId to set.
       * @return This builder for chaining.
       */
      public Builder setSessionId(
          java.lang.String value) {
        copyOnWrite();
        instance.setSessionId(value);
        return this;
      }
      /**
       * <code>required string sessionId = 9;</code>
       * @return This builder for chaining.
       */
      public Builder clearSessionId() {
        copyOnWrite();
        instance.clearSessionId();
        return this;
      }
      /**
       * <code>required string sessionId = 9;</code>
       * @param value The bytes for sessionId to set.
       * @return This builder for chaining.
       */
      public Builder setSessionIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSessionIdBytes(value);
        return this;
      }

      /**
       * <code>optional string name = 10;</code>
       * @return Whether the name field is set.
       */
      @java.lang.Override
      public boolean hasName() {
        return instance.hasName();
      }
      /**
       * <code>optional string name = 10;</code>
       * @return The name.
       */
      @java.lang.Override
      public java.lang.String getName() {
        return instance.getName();
      }
      /**
       * <code>optional string name = 10;</code>
       * @return The bytes for name.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>optional string name = 10;</code>
       * @param value The name to set.
       * @return This builder for chaining.
       */
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>optional string name = 10;</code>
       * @return This builder for chaining.
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>optional string name = 10;</code>
       * @param value The bytes for name to set.
       * @return This builder for chaining.
       */
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>optional string address = 11;</code>
       * @return Whether the address field is set.
       */
      @java.lang.Override
      public boolean hasAddress() {
        return instance.hasAddress();
      }
      /**
       * <code>optional string address = 11;</code>
       * @return The address.
       */
      @java.lang.Override
      public java.lang.String getAddress() {
        return instance.getAddress();
      }
      /**
       * <code>optional string address = 11;</code>
       * @return The bytes for address.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getAddressBytes() {
        return instance.getAddressBytes();
      }
      /**
       * <code>optional string address = 11;</code>
       * @param value The address to set.
       * @return This builder for chaining.
       */
      public Builder setAddress(
          java.lang.String value) {
        copyOnWrite();
        instance.setAddress(value);
        return this;
      }
      /**
       * <code>optional string address = 11;</code>
       * @return This builder for chaining.
       */
      public Builder clearAddress() {
        copyOnWrite();
        instance.clearAddress();
        return this;
      }
      /**
       * <code>optional string address = 11;</code>
       * @param value The bytes for address to set.
       * @return This builder for chaining.
       */
      public Builder setAddressBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setAddressBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:MQ_Streetview_Metadata)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MQ_Streetview_Metadata();
        }
        // This case returns DEFAULT_INSTANCE as a non-null "true" and null as "false". The cached
        // byte answers repeat calls at once. arg0 says whether a fresh answer may be cached.
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Only the required fields 1 through 9 are checked. They are checked in field order, and
          // the check stops at the first one missing; name and address may be absent. Presence is
          // judged by the bit alone, so a field explicitly set to "" or 0.0 counts as present.
          if (!hasUuid()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasDeviceId()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasLatitude()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasLongitude()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasCapturedTime()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasSpeed()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasHeading()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasUser()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasSessionId()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Caching is done only when the caller allows it. With shouldMemoize false, the same
          // checks run again on the next call.
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        // There are no repeated, map or message fields to freeze, so making an instance immutable
        // needs no work here.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // One visitor pass serves merging as well as other field-by-field visits. Each visit call
        // receives both presence flags, so the visitor decides per field. When merging, a field
        // present in the other message replaces this one's value, and a field absent there leaves
        // this one unchanged.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          MQ_Streetview_Metadata other = (MQ_Streetview_Metadata) arg1;
          Uuid_ = visitor.visitString(
              hasUuid(), Uuid_,
              other.hasUuid(), other.Uuid_);
          deviceId_ = visitor.visitString(
              hasDeviceId(), deviceId_,
              other.hasDeviceId(), other.deviceId_);
          latitude_ = visitor.visitDouble(
              hasLatitude(), latitude_,
              other.hasLatitude(), other.latitude_);
          longitude_ = visitor.visitDouble(
              hasLongitude(), longitude_,
              other.hasLongitude(), other.longitude_);
          capturedTime_ = visitor.visitLong(
              hasCapturedTime(), capturedTime_,
              other.hasCapturedTime(), other.capturedTime_);
          speed_ = visitor.visitDouble(
              hasSpeed(), speed_,
              other.hasSpeed(), other.speed_);
          heading_ = visitor.visitDouble(
              hasHeading(), heading_,
              other.hasHeading(), other.heading_);
          user_ = visitor.visitString(
              hasUser(), user_,
              other.hasUser(), other.user_);
          sessionId_ = visitor.visitString(
              hasSessionId(), sessionId_,
              other.hasSessionId(), other.sessionId_);
          name_ = visitor.visitString(
              hasName(), name_,
              other.hasName(), other.name_);
          address_ = visitor.visitString(
              hasAddress(), address_,
              other.hasAddress(), other.address_);
          // Presence bits are combined only for a merge. Afterwards, every field present in either
          // message reads as present. Any other visitor leaves bitField0_ untouched.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Reads tag and value pairs until the input ends or an end-group tag arrives. A tag is the
        // field number shifted left three bits, OR'd with the wire type. Each case overwrites its
        // field, so a field that appears twice in the input keeps the value read last.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                // readTag returns 0 once the input is exhausted, and that ends the loop normally.
                case 0:
                  done = true;
                  break;
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-prefixed string.
                case 10: {
                  // For string fields the value is read before the presence bit is set, so a
                  // failed read leaves both the bit and the field as they were.
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000001;
                  Uuid_ = s;
                  break;
                }
                // Tags 18, 66, 74, 82 and 90 are fields 2, 8, 9, 10 and 11 with wire type 2. For
                // example, 82 is 10 << 3 | 2.
                case 18: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000002;
                  deviceId_ = s;
                  break;
                }
                // Tag 25 is field 3 with wire type 1 (3 << 3 | 1), a fixed 8-byte double. Here the
                // bit is set before readDouble runs. If that read fails, the unfinished message
                // attached to the exception reports latitude as present with its earlier value.
                case 25: {
                  bitField0_ |= 0x00000004;
                  latitude_ = input.readDouble();
                  break;
                }
                // Tags 33, 49 and 57 are fields 4, 6 and 7 with wire type 1, each followed by 8
                // bytes.
                case 33: {
                  bitField0_ |= 0x00000008;
                  longitude_ = input.readDouble();
                  break;
                }
                // Tag 40 is field 5 with wire type 0 (5 << 3 | 0), a varint. A negative int64
                // always takes the full ten bytes.
                case 40: {
                  bitField0_ |= 0x00000010;
                  capturedTime_ = input.readInt64();
                  break;
                }
                case 49: {
                  bitField0_ |= 0x00000020;
                  speed_ = input.readDouble();
                  break;
                }
                case 57: {
                  bitField0_ |= 0x00000040;
                  heading_ = input.readDouble();
                  break;
                }
                case 66: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000080;
                  user_ = s;
                  break;
                }
                case 74: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000100;
                  sessionId_ = s;
                  break;
                }
                case 82: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000200;
                  name_ = s;
                  break;
                }
                case 90: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000400;
                  address_ = s;
                  break;
                }
                // Any other tag goes to parseUnknownField, which keeps it as an unknown field that
                // writeTo writes back out. This includes a known field number sent with another
                // wire type, such as 24 for latitude as a varint. In that case the field's own
                // presence bit stays clear, so a required field received that way still fails the
                // initialization check. parseUnknownField returns false on an end-group tag, which
                // stops the loop.
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Checked exceptions cannot leave dynamicMethod, so a parse failure is wrapped in
            // RuntimeException. The inner exception carries this partly filled message through
            // setUnfinishedMessage.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Any other I/O failure is first turned into an InvalidProtocolBufferException that
            // keeps only the message text, so callers unwrap one exception type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // MERGE_FROM_STREAM has no return or break, so after its loop ends control falls through
        // to here and returns DEFAULT_INSTANCE. That is why "fallthrough" is suppressed on this
        // method.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Creates one shared parser lazily with double-checked locking. The second read inside the
        // lock keeps two threads from each installing their own. PARSER is volatile, so a thread
        // that sees it non-null also sees a fully constructed parser.
        case GET_PARSER: {
          com.google.protobuf.Parser<MQ_Streetview_Metadata> parser = PARSER;
          if (parser == null) {
            synchronized (MQ_Streetview_Metadata.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<MQ_Streetview_Metadata>(
                    DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:MQ_Streetview_Metadata)
    private static final MQ_Streetview_Metadata DEFAULT_INSTANCE;
    static {
      // The default instance has every field unset and is made immutable before first use.
      // Parsing, newBuilder and the clear methods all read from it, so it must never be changed.
      DEFAULT_INSTANCE = new MQ_Streetview_Metadata();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the shared empty instance. It fails the initialization check because its required
     * fields are unset.
     */
    public static MQ_Streetview_Metadata getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MQ_Streetview_Metadata> PARSER;

    /**
     * Returns the same shared parser that GET_PARSER creates on first use.
     */
    public static com.google.protobuf.Parser<MQ_Streetview_Metadata> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by both the message and its Builder, so code can read fields from
   * either one.
   */
  public  interface MQ_Streetview_MetadataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:MQ_Streetview_Metadata)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>required string _uuid = 1;</code>
     * @return Whether the uuid field is set.
     */
    boolean hasUuid();
    /**
     * <code>required string _uuid = 1;</code>
     * @return The uuid.
     */
    java.lang.String getUuid();
    /**
     * <code>required string _uuid = 1;</code>
     * @return The bytes for uuid.
     */
    com.google.protobuf.ByteString
        getUuidBytes();

    /**
     * <code>required string deviceId = 2;</code>
     * @return Whether the deviceId field is set.
     */
    boolean hasDeviceId();
    /**
     * <code>required string deviceId = 2;</code>
     * @return The deviceId.
     */
    java.lang.String getDeviceId();
    /**
     * <code>required string deviceId = 2;</code>
     * @return The bytes for deviceId.
     */
    com.google.protobuf.ByteString
        getDeviceIdBytes();

    /**
     * <code>required double latitude = 3;</code>
     * @return Whether the latitude field is set.
     */
    boolean hasLatitude();
    /**
     * <code>required double latitude = 3;</code>
     * @return The latitude.
     */
    double getLatitude();

    /**
     * <code>required double longitude = 4;</code>
     * @return Whether the longitude field is set.
     */
    boolean hasLongitude();
    /**
     * <code>required double longitude = 4;</code>
     * @return The longitude.
     */
    double getLongitude();

    /**
     * <code>required int64 capturedTime = 5;</code>
     * @return Whether the capturedTime field is set.
     */
    boolean hasCapturedTime();
    /**
     * <code>required int64 capturedTime = 5;</code>
     * @return The capturedTime.
     */
    long getCapturedTime();

    /**
     * <code>required double speed = 6;</code>
     * @return Whether the speed field is set.
     */
    boolean hasSpeed();
    /**
     * <code>required double speed = 6;</code>
     * @return The speed.
     */
    double getSpeed();

    /**
     * <code>required double heading = 7;</code>
     * @return Whether the heading field is set.
     */
    boolean hasHeading();
    /**
     * <code>required double heading = 7;</code>
     * @return The heading.
     */
    double getHeading();

    /**
     * <code>required string user = 8;</code>
     * @return Whether the user field is set.
     */
    boolean hasUser();
    /**
     * <code>required string user = 8;</code>
     * @return The user.
     */
    java.lang.String getUser();
    /**
     * <code>required string user = 8;</code>
     * @return The bytes for user.
     */
    com.google.protobuf.ByteString
        getUserBytes();

    /**
     * <code>required string sessionId = 9;</code>
     * @return Whether the sessionId field is set.
     */
    boolean hasSessionId();
    /**
     * <code>required string sessionId = 9;</code>
     * @return The sessionId.
     */
    java.lang.String getSessionId();
    /**
     * <code>required string sessionId = 9;</code>
     * @return The bytes for sessionId.
     */
    com.google.protobuf.ByteString
        getSessionIdBytes();

    /**
     * <code>optional string name = 10;</code>
     * @return Whether the name field is set.
     */
    boolean hasName();
    /**
     * <code>optional string name = 10;</code>
     * @return The name.
     */
    java.lang.String getName();
    /**
     * <code>optional string name = 10;</code>
     * @return The bytes for name.
     */
    com.google.protobuf.ByteString
        getNameBytes();

    /**
     * <code>optional string address = 11;</code>
     * @return Whether the address field is set.
     */
    boolean hasAddress();
    /**
     * <code>optional string address = 11;</code>
     * @return The address.
     */
    java.lang.String getAddress();
    /**
     * <code>optional string address = 11;</code>
     * @return The bytes for address.
     */
    com.google.protobuf.ByteString
        getAddressBytes();
  }
  /**
   * Protobuf type {@code MQ_Streetview_Buffer}
   */
  public  static final class MQ_Streetview_Buffer extends
      com.google.protobuf.GeneratedMessageLite<
          MQ_Streetview_Buffer, MQ_Streetview_Buffer.Builder> implements
      // @@protoc_insertion_point(message_implements:MQ_Streetview_Buffer)
      MQ_Streetview_BufferOrBuilder {
    /**
     * buffer starts as ByteString.EMPTY, so getBuffer never returns null, even when hasBuffer is
     * false.
     */
    private MQ_Streetview_Buffer() {
      Uuid_ = "";
      buffer_ = com.google.protobuf.ByteString.EMPTY;
    }
    private int bitField0_;
    private byte memoizedIsInitialized = -1;
    public static final int _UUID_FIELD_NUMBER = 1;
    private java.lang.String Uuid_;
    /**
     * <code>required string _uuid = 1;</code>
     * @return Whether the uuid field is set.
     */
    @java.lang.Override
    public boolean hasUuid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @return The uuid.
     */
    @java.lang.Override
    public java.lang.String getUuid() {
      return Uuid_;
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @return The bytes for uuid.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUuidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(Uuid_);
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @param value The uuid to set.
     */
    private void setUuid(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
      Uuid_ = value;
    }
    /**
     * <code>required string _uuid = 1;</code>
     */
    private void clearUuid() {
      bitField0_ = (bitField0_ & ~0x00000001);
      Uuid_ = getDefaultInstance().getUuid();
    }
    /**
     * <code>required string _uuid = 1;</code>
     * @param value The bytes for uuid to set.
     */
    private void setUuidBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      Uuid_ = value.toStringUtf8();
    }

    public static final int BUFFER_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString buffer_;
    /**
     * <code>required bytes buffer = 2;</code>
     * @return Whether the buffer field is set.
     */
    @java.lang.Override
    public boolean hasBuffer() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required bytes buffer = 2;</code>
     * @return The buffer.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getBuffer() {
      return buffer_;
    }
    /**
     * <code>required bytes buffer = 2;</code>
     * @param value The buffer to set.
     */
    private void setBuffer(com.google.protobuf.ByteString value) {
      // The ByteString is stored as given. ByteString is immutable, so later changes by the caller
      // cannot reach it.
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      buffer_ = value;
    }
    /**
     * <code>required bytes buffer = 2;</code>
     */
    private void clearBuffer() {
      // Resets to the default instance's empty buffer and clears the bit, so the field is no
      // longer written.
      bitField0_ = (bitField0_ & ~0x00000002);
      buffer_ = getDefaultInstance().getBuffer();
    }

    /**
     * Writes field 1 and then field 2, each only when its bit is set. The buffer is
     * length-prefixed: 300 bytes cost 1 tag byte, a 2-byte length and 300 data bytes, which is
     * 303.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeString(1, getUuid());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, buffer_);
      }
      unknownFields.writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // -1 means the size is not yet known. Otherwise the cached value from an earlier call is
      // returned without rechecking the fields.
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getUuid());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, buffer_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static MQ_Streetview_Buffer parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MQ_Streetview_Buffer parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MQ_Streetview_Buffer parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MQ_Streetview_Buffer parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MQ_Streetview_Buffer parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MQ_Streetview_Buffer parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MQ_Streetview_Buffer parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MQ_Streetview_Buffer parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MQ_Streetview_Buffer parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MQ_Streetview_Buffer parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MQ_Streetview_Buffer prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code MQ_Streetview_Buffer}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          MQ_Streetview_Buffer, Builder> implements
        // @@protoc_insertion_point(builder_implements:MQ_Streetview_Buffer)
        MQ_Streetview_BufferOrBuilder {
      // Construct using MQStreetview.MQ_Streetview_Buffer.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>required string _uuid = 1;</code>
       * @return Whether the uuid field is set.
       */
      @java.lang.Override
      public boolean hasUuid() {
        return instance.hasUuid();
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @return The uuid.
       */
      @java.lang.Override
      public java.lang.String getUuid() {
        return instance.getUuid();
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @return The bytes for uuid.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getUuidBytes() {
        return instance.getUuidBytes();
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @param value The uuid to set.
       * @return This builder for chaining.
       */
      public Builder setUuid(
          java.lang.String value) {
        copyOnWrite();
        instance.setUuid(value);
        return this;
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearUuid() {
        copyOnWrite();
        instance.clearUuid();
        return this;
      }
      /**
       * <code>required string _uuid = 1;</code>
       * @param value The bytes for uuid to set.
       * @return This builder for chaining.
       */
      public Builder setUuidBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUuidBytes(value);
        return this;
      }

      /**
       * <code>required bytes buffer = 2;</code>
       * @return Whether the buffer field is set.
       */
      @java.lang.Override
      public boolean hasBuffer() {
        return instance.hasBuffer();
      }
      /**
       * <code>required bytes buffer = 2;</code>
       * @return The buffer.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString getBuffer() {
        return instance.getBuffer();
      }
      /**
       * <code>required bytes buffer = 2;</code>
       * @param value The buffer to set.
       * @return This builder for chaining.
       */
      public Builder setBuffer(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setBuffer(value);
        return this;
      }
      /**
       * <code>required bytes buffer = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearBuffer() {
        copyOnWrite();
        instance.clearBuffer();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:MQ_Streetview_Buffer)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MQ_Streetview_Buffer();
        }
        // Same convention as in MQ_Streetview_Metadata: DEFAULT_INSTANCE means initialized and
        // null means not. Both fields are required, so an empty buffer counts only if it was set.
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          if (!hasUuid()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasBuffer()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          MQ_Streetview_Buffer other = (MQ_Streetview_Buffer) arg1;
          Uuid_ = visitor.visitString(
              hasUuid(), Uuid_,
              other.hasUuid(), other.Uuid_);
          buffer_ = visitor.visitByteString(
              hasBuffer(), buffer_,
              other.hasBuffer(), other.buffer_);
          // As in MQ_Streetview_Metadata, presence bits are combined only when merging.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Same loop as in MQ_Streetview_Metadata: 0 ends the input, and the last occurrence
              // of a field wins. Other tags are kept as unknown fields.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 10: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000001;
                  Uuid_ = s;
                  break;
                }
                // Tag 18 is field 2 with wire type 2 (2 << 3 | 2), a length-prefixed byte string.
                // The bit is set before readBytes runs, so a failed read leaves hasBuffer true in
                // the unfinished message.
                case 18: {
                  bitField0_ |= 0x00000002;
                  buffer_ = input.readBytes();
                  break;
                }
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped as in MQ_Streetview_Metadata; the partly parsed message travels with the
            // exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Reached by fall-through from MERGE_FROM_STREAM as well as by direct request.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Double-checked locking on the volatile PARSER, as in MQ_Streetview_Metadata.
        case GET_PARSER: {
          com.google.protobuf.Parser<MQ_Streetview_Buffer> parser = PARSER;
          if (parser == null) {
            synchronized (MQ_Streetview_Buffer.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<MQ_Streetview_Buffer>(
                    DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:MQ_Streetview_Buffer)
    private static final MQ_Streetview_Buffer DEFAULT_INSTANCE;
    static {
      // The empty default instance is made immutable before anything can use it.
      DEFAULT_INSTANCE = new MQ_Streetview_Buffer();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static MQ_Streetview_Buffer getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MQ_Streetview_Buffer> PARSER;

    public static com.google.protobuf.Parser<MQ_Streetview_Buffer> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public  interface MQ_Streetview_BufferOrBuilder extends
      // @@protoc_insertion_point(interface_extends:MQ_Streetview_Buffer)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>required string _uuid = 1;</code>
     * @return Whether the uuid field is set.
     */
    boolean hasUuid();
    /**
     * <code>required string _uuid = 1;</code>
     * @return The uuid.
     */
    java.lang.String getUuid();
    /**
     * <code>required string _uuid = 1;</code>
     * @return The bytes for uuid.
     */
    com.google.protobuf.ByteString
        getUuidBytes();

    /**
     * <code>required bytes buffer = 2;</code>
     * @return Whether the buffer field is set.
     */
    boolean hasBuffer();
    /**
     * <code>required bytes buffer = 2;</code>
     * @return The buffer.
     */
    com.google.protobuf.ByteString getBuffer();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
