package geolocation.com;

/**
 * Told the device IP once SystemHelper.getIPAddress has looked it up.
 */
public interface IpChangeListner {

    void ipChanged(String ipAddress);
}
