/*
 * Declares a matching realmGet$ and realmSet$ accessor for each persisted point-of-interest field,
 * so that Realm can route every read and write of a model field through a proxy backed by the
 * stored object rather than a plain Java field. Each getter and its setter use the same type, so
 * the two signatures together fix how that field is stored, and changing one without the other
 * breaks the pair.
 */
package io.realm;

/**
 * The text after the dollar sign is what ties an accessor to its field, so it must match the field
 * name exactly, including the lowercase forms such as categorycode and vietbandoid.
 */
public interface POIModelRealmProxyInterface {
    public long realmGet$bookmarkedDate();
    public double realmGet$latitude();
    public double realmGet$longitude();
    public String realmGet$guid();
    public String realmGet$fax();
    public String realmGet$name();
    public String realmGet$vietbandoid();
    public String realmGet$comment();
    public boolean realmGet$isFavorite();
    public String realmGet$phone();
    public String realmGet$description();
    /**
     * Photos are held as a RealmList of strings, a list type managed by Realm, not an ordinary
     * Java list, and the setter takes a whole list in one call.
     */
    public RealmList<String> realmGet$photos();
    public boolean realmGet$addStore();
    public String realmGet$website();
    public String realmGet$image();
    public String realmGet$savedName();
    public String realmGet$room();
    public String realmGet$street();
    public int realmGet$categorycode();
    public String realmGet$floor();
    public String realmGet$number();
    public int realmGet$groupcode();
    public String realmGet$search();
    public String realmGet$building();
    public boolean realmGet$isMine();
    public String realmGet$ward();
    public String realmGet$district();
    public String realmGet$province();
    public boolean realmGet$hasID();

    /**
     * Setters follow the getters in the same order and with the same types, so adding a field
     * means adding one entry to each group.
     */
    public void realmSet$bookmarkedDate(long value);
    public void realmSet$latitude(double value);
    public void realmSet$longitude(double value);
    public void realmSet$guid(String value);
    public void realmSet$fax(String value);
    public void realmSet$name(String value);
    public void realmSet$vietbandoid(String value);
    public void realmSet$comment(String value);
    public void realmSet$isFavorite(boolean value);
    public void realmSet$phone(String value);
    public void realmSet$description(String value);
    public void realmSet$photos(RealmList<String> value);
    public void realmSet$addStore(boolean value);
    public void realmSet$website(String value);
    public void realmSet$image(String value);
    public void realmSet$savedName(String value);
    public void realmSet$room(String value);
    public void realmSet$street(String value);
    public void realmSet$categorycode(int value);
    public void realmSet$floor(String value);
    public void realmSet$number(String value);
    public void realmSet$groupcode(int value);
    public void realmSet$search(String value);
    public void realmSet$building(String value);
    public void realmSet$isMine(boolean value);
    public void realmSet$ward(String value);
    public void realmSet$district(String value);
    public void realmSet$province(String value);
    public void realmSet$hasID(boolean value);
}
