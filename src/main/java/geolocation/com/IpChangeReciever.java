/*
 * Listens for connectivity broadcasts and, when beacons are disabled and a network is connected or
 * connecting, waits the configured interval before asking SystemHelper for the device IP with
 * itself as the listener. The ipChanged callback then starts the geo IP call. The first broadcast
 * after login is skipped.
 */
package geolocation.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.util.SystemHelper;

public class IpChangeReciever extends BroadcastReceiver implements IpChangeListner {

    /**
     * Static, so it is shared by all receiver instances; it is set back to true on each broadcast
     * that arrives without a connection.
     */
    private static boolean isfirstTime = true;

    private Activity activity;
    /**
     * Delay in milliseconds, read from config once at construction.
     */
    private int ipChangeInterval;

    public IpChangeReciever(Activity activity) {
        this.activity = activity;
        ipChangeInterval = AppConfig.instance().getFeaturesConfig().getIpchangeupdateInterval();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (!AppConfig.instance().getFeaturesConfig().isEnableBeacons()) {
            if (isConnected == true) {
                // The from-login flag is cleared after every broadcast in non-beacon mode, so only
                // one broadcast after login is skipped.
                if (!BetdroidApplication.instance().isFromLogin()) {
                    Log.i("ipAddress-api", "before" + ipChangeInterval);
                    // Each broadcast schedules its own delayed lookup and earlier ones are not
                    // cancelled, so quick network changes can queue several lookups.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("ipAddress-api", "before-start" + ipChangeInterval);
                            SystemHelper.getIPAddress(IpChangeReciever.this, activity);
                        }
                    }, ipChangeInterval);
                }
            } else {
                isfirstTime = true;
            }
            BetdroidApplication.instance().setFromLogin(false);
        }
    }

    @Override
    public void ipChanged(String ipaddreess) {
        Log.i("ipAddress-api", "listner*******" + Thread.currentThread().getName());
        SystemHelper.triggetGeoIpcall();
    }
}
