/*
 * Watches for networks coming up and, when one matches the request, asks SystemHelper.getIPAddress
 * for the IP address with this object as the listener; ipChanged then starts the geo-IP call.
 * registerIpAddress must run first. It registers the inner receiver for "ipAddressAction" on the
 * local broadcast manager and then registers the network callback. A local broadcast whose
 * "ipAddresschange" extra equals "ipAddressUnregister" undoes both registrations. The connManager
 * and callback fields are shared between registration and that teardown path. The application's
 * from-login flag suppresses one lookup.
 */
package geolocation.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.util.SystemHelper;

public class IpChangeRecieverAPI extends BroadcastReceiver implements IpChangeListner {
    private Activity activity =null;
    /**
     * Set only by registerNetworkCallback on API 21 and above, so the teardown below checks the
     * same version before using it.
     */
    ConnectivityManager connManager;
    ConnectivityManager.NetworkCallback callback;

    public IpChangeRecieverAPI(Activity activity){
        this.activity =  activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * Handles the unregister request that arrives as a local broadcast; nothing else in this class
     * reacts to it.
     */
    BroadcastReceiver ipaddressBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact value "ipAddressUnregister" triggers teardown; any other value leaves
            // both registrations in place.
            if(intent.getExtras().get("ipAddresschange").equals("ipAddressUnregister")){
                // Removes this receiver from the local manager first, then drops the network
                // callback that registerNetworkCallback stored.
                unregisterIpaddress();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    connManager.unregisterNetworkCallback(callback);

                }
            }
        }
    };

    public BroadcastReceiver getIpaddressBroadCastReciever(){
        return ipaddressBroadCastReciever;
    }

    public void registerIpAddress(Activity activity){
        // Registers through the application singleton's context, so the local receiver is not
        // bound to the given activity.
        LocalBroadcastManager.getInstance(BetdroidApplication.instance()).registerReceiver(getIpaddressBroadCastReciever(),new IntentFilter("ipAddressAction"));
        registerNetworkCallback(activity);
    }

    public void unregisterIpaddress(){

        LocalBroadcastManager.getInstance(BetdroidApplication.instance()).unregisterReceiver(getIpaddressBroadCastReciever());
    }



    public void registerNetworkCallback(final Activity activity) {

        // NetworkRequest and registerNetworkCallback need API 21, so nothing is registered on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);


            // The request needs internet capability and accepts cellular, Wi-Fi or VPN transport.
            // Removing NOT_VPN lets VPN networks match, which a default request excludes.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);

            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // When the login flow set the flag, the lookup is skipped for this event. The
                    // flag is then cleared, so only the first network after login is skipped.
                    if(!BetdroidApplication.instance().isFromLogin())
                        SystemHelper.getIPAddress(IpChangeRecieverAPI.this, activity);
                    BetdroidApplication.instance().setFromLogin(false);
                }

                // This and the callbacks below only call super and take no action.
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };


            // Kept in a field so the unregister receiver can reach the same manager.
            connManager = (ConnectivityManager) BetdroidApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each call builds a new callback and overwrites the field, so the unregister
            // broadcast removes only the latest one.
            connManager.registerNetworkCallback(builder.build(), callback);
        }
    }

    /**
     * The reported address is not used; any change simply starts the geo-IP call.
     */
    @Override
    public void ipChanged(String ipAddress) {
        SystemHelper.triggetGeoIpcall();
    }
}
