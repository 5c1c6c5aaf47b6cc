/*
 * On a connectivity broadcast, checks for a VPN when a network is connected, the user is logged in
 * per Authorize and the from-login flag is unset. If a VPN is found, it asks SystemHelper for the
 * IP address with itself as the listener. ipChanged then starts the geo-IP call without using the
 * address.
 */
package geolocation.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.login.Authorize;
import com.dalmenia.betdroid_lib.util.SystemHelper;

public class VPNchangeReciever extends BroadcastReceiver implements IpChangeListner {
    private Activity activity =null;

    public VPNchangeReciever(Activity activity){
        this.activity =  activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


        if(isConnected) {

            if (!BetdroidApplication.instance().isFromLogin()  && Authorize.instance().isLoggedIn() ) {
                // Either the platform-API check or the other check finding a VPN is enough.
                if (SystemHelper.vpnCheckAndroidApi(cm)||(SystemHelper.checkVpn())) {
                    SystemHelper.getIPAddress(this,activity);
                }
            }
        }
        // Cleared after every broadcast, so login suppresses only one event.
        BetdroidApplication.instance().setFromLogin(false);
    }

    @Override
    public void ipChanged(String ipAddress) {
        SystemHelper.triggetGeoIpcall();

    }
}
