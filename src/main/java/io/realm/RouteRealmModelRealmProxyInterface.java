/*
 * Declares the realmGet$ and realmSet$ accessor pair for each persisted field of a saved route,
 * through which Realm reads and writes the stored object.
 */
package io.realm;

public interface RouteRealmModelRealmProxyInterface {
    public double realmGet$len();
    public long realmGet$id();
    public String realmGet$endAddress();
    public String realmGet$startName();
    public String realmGet$endName();
    public long realmGet$time();
    public String realmGet$startAddress();
    public String realmGet$script();
    public long realmGet$savedDate();

    /**
     * Each setter takes the type its getter returns, so len stays a double while id, time and
     * savedDate stay long.
     */
    public void realmSet$len(double value);
    public void realmSet$id(long value);
    public void realmSet$endAddress(String value);
    public void realmSet$startName(String value);
    public void realmSet$endName(String value);
    public void realmSet$time(long value);
    public void realmSet$startAddress(String value);
    public void realmSet$script(String value);
    public void realmSet$savedDate(long value);
}
