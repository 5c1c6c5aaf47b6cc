/*
 * Reacts to connectivity broadcasts by deciding whether to ask the geolocation manager's client
 * for a fresh geolocation. On a connected network, the VPN check runs only when the user is logged
 * in, not just back from login and in the foreground. It then compares the current local IP with
 * the one saved in Prefs and requests geolocation when they differ. If either address is null, it
 * requests geolocation once per connected spell, tracked by the static isfirstTime. vpn_initilize
 * stops the IP branches from repeating a request the VPN branch already made. Every broadcast ends
 * by clearing the from-login flag.
 */
package geolocation.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.util.SystemHelper;
import com.dalmenia.betdroid_lib.wrapper_handler.InterceptorLoginHandler;

public class IpChangeReciever_old extends BroadcastReceiver {
    /**
     * Static, so it survives across receiver instances. True means the fallback request has not
     * yet fired since the last disconnected broadcast.
     */
    private static boolean isfirstTime=true;

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


        if (isConnected) {
            try {
                // Set when the VPN branch has already requested geolocation, so the IP-change
                // branches below skip a second request in the same event.
                boolean vpn_initilize = false;
                if (!BetdroidApplication.instance().isFromLogin() && InterceptorLoginHandler.isLoggedIn && !BetdroidApplication.instance().isAppisInBackground()) {
                    Log.i("vpn_check", "checked_login");
                    // Either check reporting a VPN is enough to trigger a request.
                    if ((SystemHelper.vpnCheckAndroidApi(cm))||(SystemHelper.checkVpn())) {
                        Log.i("ipaddres", "vpn-initilize geocomply");
                        vpn_initilize = true;
                        // The stopped flag is cleared even when the client is null. The request
                        // itself runs only if a client exists.
                        BetdroidApplication.instance().getGeoLocationManager().setGeoComplieClientIsStopped(false);
                        if (BetdroidApplication.instance().getGeoLocationManager().getGeoComplyClient() != null) {
                            BetdroidApplication.instance().getGeoLocationManager().getGeoComplyClient().requestGeolocation();
                        }
                    }
                }

                if (!BetdroidApplication.instance().isFromLogin()) {
                    if(!BetdroidApplication.instance().isAppisInBackground()) {
                        String currentIpaddress = SystemHelper.getLocalIpAddress(context);
                        String SharedPrefip = com.dalmenia.betdroid_lib.Prefs.getIpAddress(context);
                        if (currentIpaddress!=null & com.dalmenia.betdroid_lib.Prefs.getIpAddress(context)!=null) {
                            // The comparison ignores case; equal addresses lead to no action.
                            if (!currentIpaddress.equalsIgnoreCase(SharedPrefip)) {
                                // Saved before the request, so the next broadcast compares against
                                // the new address.
                                com.dalmenia.betdroid_lib.Prefs.setIpAddress(context, currentIpaddress);
                                if ((InterceptorLoginHandler.isLoggedIn) && (!vpn_initilize)) {
                                    Log.i("ipaddres", "if-initilize geocomply");
                                    BetdroidApplication.instance().getGeoLocationManager().setGeoComplieClientIsStopped(false);
                                    if (BetdroidApplication.instance().getGeoLocationManager().getGeoComplyClient() != null) {
                                        BetdroidApplication.instance().getGeoLocationManager().getGeoComplyClient().requestGeolocation();
                                    }
                                }
                            }
                        } else {
                            // This branch never writes the stored address, so while Prefs holds
                            // null, isfirstTime alone limits it to one request until a
                            // disconnected broadcast.
                            if (InterceptorLoginHandler.isLoggedIn && !BetdroidApplication.instance().isAppisInBackground() && isfirstTime && !BetdroidApplication.instance().isFromLogin() && (!vpn_initilize)) {
                                isfirstTime = false;
                                Log.i("ipaddres", "last-else-initilize geocomply");
                                BetdroidApplication.instance().getGeoLocationManager().setGeoComplieClientIsStopped(false);
                                if (BetdroidApplication.instance().getGeoLocationManager().getGeoComplyClient() != null) {
                                    BetdroidApplication.instance().getGeoLocationManager().getGeoComplyClient().requestGeolocation();
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed; the flag reset below still runs.
                e.printStackTrace();
            }
        }else
            isfirstTime = true;
        // Cleared on every broadcast, connected or not, so a login suppresses only the next event.
        BetdroidApplication.instance().setFromLogin(false);
    }

}
