/*
 * Runs a polling loop between a POS API backend and the GeoComply SDK. initializeGeoLocation sends
 * an initialize request, and each backend reply carries a command: WaitAndCheck schedules a check
 * request, FetchLocation starts a GeoComply geolocation on the main looper, and Kill stops the
 * loop. GeoComply callbacks send the encrypted result back as an update request, or an SDK error
 * as a notify-error request, and each of these draws a further command. Session and user tokens,
 * tokenId, lastRequest and the stopped and background flags are shared by all these steps. With
 * beacons enabled, continuous SDK updating takes the place of one-shot requests and of check
 * requests.
 */
package geolocation.com;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.InitializeManager;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.dalmenia.betdroid_lib.wrapper_handler.InterceptorLoginHandler;
import com.dalmenia.kibana.model.KibanaAPIDetailsEvent;
import com.dalmenia.kibana.model.KibanaEnumType;
import com.dalmenia.kibana.model.KibanaEventTracker;
import com.geocomply.client.ClientDeviceConfigListenerNotFoundException;
import com.geocomply.client.DependenciesNotFoundException;
import com.geocomply.client.GeoComplyClient;
import com.geocomply.client.GeoComplyClientBluetoothListener;
import com.geocomply.client.GeoComplyClientDeviceConfigListener;
import com.geocomply.client.GeoComplyClientException;
import com.geocomply.client.GeoComplyClientListener;
import com.geocomply.client.GeoComplyClientStopUpdatingListener;
import com.geocomply.client.GeolocationInProgressException;
import com.geocomply.client.IGeoComplyClient;
import com.geocomply.client.InvalidLicenseFormatException;
import com.geocomply.client.IsUpdatingLocationException;
import com.geocomply.client.NetworkConnectionException;
import com.geocomply.client.PermissionNotGrantedException;

import geolocation.JSONPosApiClient;
import geolocation.auth.GeoLocationResponseListener;
import geolocation.posapi.JSONPosApiGeoLocationClient;
import geolocation.posapi.detection.JSONCheckLocationRequest;
import geolocation.posapi.detection.JSONInitializeRequest;
import geolocation.posapi.detection.JSONNotifyErrorRequest;
import geolocation.posapi.detection.JSONUpdateLocationRequest;
import geolocation.posapi.restrictions.JSONRealMoneyGamePlayRequest;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationManager implements GeoComplyClientListener, GeoLocationResponseListener, GeoComplyClientDeviceConfigListener, GeoComplyClientStopUpdatingListener, GeoComplyClientBluetoothListener {
    private static final String tag = GeoLocationManager.class.getSimpleName();

    /**
     * Maps HTTP status codes to reason text, used only for logging in onRequestFaild; a code not
     * listed here logs as null.
     */
    private static Map<Integer, String> geoLocationFailureReasonMap = new HashMap<>();

    /**
     * Translates the backend's command string to the enum; a string not listed here gives null,
     * and onRequestSuccess then stops the whole loop.
     */
    private static Map<String, GeoLocationCommands> geoLocationCommandsMap = new HashMap<>();

    private JSONPosApiGeoLocationClient geoLocationPosApiClient;
    private Handler geoLocationHandler;
    private GeoComplyClient geoComplyClient;
    private Context mActivityContext;
    /**
     * Delay in milliseconds (30 * 1000 = 30000) before a failed POS request is sent again.
     */
    private final static int TIME_TO_NEXT_REQUEST = 30 * 1000;
    /**
     * Set from WaitAndCheck and FetchLocation attributes and sent with each later check, update
     * and notify-error request.
     */
    private String tokenId;
    private String sessionToken;
    private String userToken;
    /**
     * Cleared by initializeGeoLocation so that the first FetchLocation after it is tagged with the
     * reason "Login".
     */
    private boolean loginPerformed;
    /**
     * The last request actually sent; onRequestFaild resends it, and stopGeoLocation clears it.
     */
    private JSONPosApiClient.JSONPosRequest lastRequest;
    /**
     * While true, executePosApiRequest sends nothing and triggerGeolocation starts nothing; only
     * initializeGeoLocation or the setter clears it.
     */
    private boolean geoComplieClientIsStopped;
    /**
     * While true, the geolocation reason gets "-Background-GeoPool" appended; each successful
     * geolocation clears it.
     */
    private boolean isAppBackGround = false;
    /**
     * Optional WaitAndCheck attribute passed on in check requests; it keeps its old value when a
     * response omits it.
     */
    private String minLocFlag;

    public boolean isGeoComplieClientIsStopped() {
        return geoComplieClientIsStopped;
    }

    public void setGeoComplieClientIsStopped(boolean geoComplieClientIsStopped) {
        this.geoComplieClientIsStopped = geoComplieClientIsStopped;
    }

    static {
        geoLocationFailureReasonMap.put(HttpURLConnection.HTTP_INTERNAL_ERROR, "General backend error");
        geoLocationFailureReasonMap.put(HttpURLConnection.HTTP_FORBIDDEN, "Gameplay with RealMoney not allowed");

        geoLocationCommandsMap.put("WaitAndCheck", GeoLocationCommands.WAIT_AND_CHECK);
        geoLocationCommandsMap.put("FetchLocation", GeoLocationCommands.FETCH_LOCATION);
        geoLocationCommandsMap.put("Kill", GeoLocationCommands.KILL);
    }

    public GeoComplyClient getGeoComplyClient() {
        return geoComplyClient;
    }

    private enum GeoLocationCommands {
        WAIT_AND_CHECK,
        FETCH_LOCATION,
        KILL
    }

    public Handler getGeoLocationHandler() {
        return geoLocationHandler;
    }

    public void setGeoLocationHandler(Handler geoLocationHandler) {
        this.geoLocationHandler = geoLocationHandler;
    }

    /**
     * The Handler is bound to the looper of the constructing thread, so scheduled checks and
     * retries run there. If GeoComply creation throws, geoComplyClient stays null, and the later
     * steps that use it check for null first. The Bluetooth listener is registered only when
     * beacons are enabled at construction time.
     */
    public GeoLocationManager(Context context) {
        mActivityContext = context;
        geoLocationPosApiClient = new JSONPosApiGeoLocationClient(AppConfig.instance());
        geoLocationHandler = new Handler();

        try {
            geoComplyClient = new GeoComplyClient(context);
            geoComplyClient.setEventListener(this);
            if (isBecaconEnabled())
                geoComplyClient.setBluetoothListener(this);
            geoComplyClient.setStopUpdatingListener(this);
            geoComplyClient.setDeviceConfigEventListener(this);
        } catch (DependenciesNotFoundException e) {
            e.printStackTrace();
            Log.d(tag, "GeoComplyClient was not created. Exception: " + e.getMessage());
        } catch (PermissionNotGrantedException e) {
            e.printStackTrace();
            Log.d(tag, "GeoComplyClient was not created. Exception: " + e.getMessage());
        }

    }

    @Override
    public void onStopUpdating(com.geocomply.client.Error error, String message) {
        // Only logs the SDK error; no backend request follows from here.
        Log.e(tag, "onStopUpdating" + error.getMessage() + "-" + error.getCode());
    }


    @Override
    public boolean onLocationServicesDisabled(Set<IGeoComplyClient.LocationServiceType> services) {
        return false;
    }

    /**
     * Entry point of the loop. It takes tokens from the session, clears the stopped flag so
     * requests can be sent again, and resets loginPerformed before sending the initialize request.
     */
    public void initializeGeoLocation(PosSession posSession) {
        sessionToken = posSession.getPosTokens().getSessionToken();
        userToken = posSession.getPosTokens().getUserToken();
        geoComplieClientIsStopped = false;
        loginPerformed = false;
        initializePosApiRequest(sessionToken, userToken, this);
    }

    /**
     * Every POS request passes through here, so the stopped flag blocks all of them, including
     * delayed checks and retries that fire after a stop.
     */
    private void executePosApiRequest(JSONPosApiClient.JSONPosRequest posRequest) {
        if (geoComplieClientIsStopped) {
            Log.d(tag, "GeoComplyClient was stopped");
            return;
        }
        geoLocationPosApiClient.execute(posRequest);
        // Recorded only after the request is handed to the client, so a request skipped while
        // stopped is never retried.
        lastRequest = posRequest;
    }

    /**
     * Configures the client, then starts a single request or, with beacons, continuous updating;
     * the outcome arrives later through onGeolocationAvailable or onGeolocationFailed.
     */
    private void triggerGeolocation(Context context, String licenseCode, String userId, String geoLocationReason,
                                    String sessionKey, String timeOfOccurrence, String mobileNumber) throws GeoComplyClientException {
        Log.d(tag, "Trigger Geolocation. UserId: " + userId + " Reason: " + geoLocationReason + " TimeOfOccuerence: " + timeOfOccurrence + " MobileNumber: " + mobileNumber);

        if (geoComplieClientIsStopped)
            Log.d(tag, "GeoComplyClient was stopped");
        else if (geoComplyClient == null)
            Log.d(tag, "GeoComplyClient doesn't exist");
        else {
            geoComplyClient.setUserId(userId);
            geoComplyClient.setGeolocationReason(geoLocationReason);
            geoComplyClient.setLicense(licenseCode);
            geoComplyClient.getCustomFields().put("session_key", sessionKey);
            // A value without the "(...)" form throws here, before any request starts; the
            // exception reaches the catch in the FetchLocation runnable, so nothing is reported to
            // the backend.
            timeOfOccurrence = dateStringFromJsonDate(timeOfOccurrence);
            geoComplyClient.getCustomFields().put("time_of_occurrence", timeOfOccurrence);
            geoComplyClient.getCustomFields().put("userPhoneNumber", mobileNumber);
            try {
                Log.i("geocomply_number", "main_call");
                if (this.geoComplyClient != null) {
                    if (!isBecaconEnabled())
                        geoComplyClient.requestGeolocation();
                    else
                        geoComplyClient.startUpdating();
                }
            } catch (DependenciesNotFoundException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (NetworkConnectionException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (InvalidLicenseFormatException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (ClientDeviceConfigListenerNotFoundException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (PermissionNotGrantedException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (IsUpdatingLocationException e) {
                e.printStackTrace();
            } catch (GeolocationInProgressException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                reportStartFailure(e);
            }

        }
    }

    /** A request that could not start is reported like a failed geolocation; -1 marks it, as the SDK gives no code. */
    private void reportStartFailure(Exception e) {
        // Routed through onGeolocationFailed so that the same logged-in check, Kibana log and
        // notify-error request apply.
        onGeolocationFailed(new com.geocomply.client.Error(-1, e.getMessage()), e.getMessage());
    }

    /**
     * Removing all handler callbacks cancels pending WaitAndCheck checks and failure retries. A
     * one-shot geolocation already running is not cancelled here, but its result cannot trigger
     * POS requests while the flag is set.
     */
    public void stopGeoLocation() {
        Log.d(tag, "GeoLocationClient was stoped");
        geoComplieClientIsStopped = true;
        geoLocationHandler.removeCallbacksAndMessages(null);
        lastRequest = null;
        if (isBecaconEnabled() && geoComplyClient != null)
            geoComplyClient.stopUpdating();

    }

    /** Converts a JSON date of the form "/Date(millis)/" into an ISO-8601 timestamp. */
    private String dateStringFromJsonDate(String jsonDate) {
        // Takes the digits between the first "(" and the first ")", for example
        // "/Date(1500000000000)/" gives 1500000000000 ms. A missing ")" makes substring throw, and
        // non-digits make parseLong throw.
        long value = Long.parseLong(jsonDate.substring(jsonDate.indexOf("(") + 1, jsonDate.indexOf(")")));
        Date date = new Date(value);
        // Formats in the device's default time zone, so the offset appears in the form "+0000".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * Each of these helpers builds one request with this manager as its listener and sends it
     * through executePosApiRequest.
     */
    private void initializePosApiRequest(String sesionToken, String userToken, GeoLocationResponseListener listener) {
        Log.d(tag, "Initialize Location");
        executePosApiRequest(new JSONInitializeRequest(sesionToken, userToken, listener));
    }

    private void updatePosApiRequest(String sesionToken, String userToken, GeoLocationResponseListener listener,
                                     String encryptedGeoComplyResponse, String tokenId) {
        Log.d(tag, "Update Location:\n " + " tokenId: " + tokenId +
                "encryptedGeoComplyResponse: " + encryptedGeoComplyResponse);
        executePosApiRequest(new JSONUpdateLocationRequest(sesionToken, userToken, listener, encryptedGeoComplyResponse, tokenId));
    }

    private void checkPosApiRequest(String sesionToken, String userToken, GeoLocationResponseListener listener, String tokenId) {
        Log.d(tag, "Check Location:\n tokenId: " + tokenId);
        // With beacons, no check request goes to the backend; instead SDK updating is restarted,
        // and results come back through onGeolocationAvailable.
        if (!isBecaconEnabled())
            executePosApiRequest(new JSONCheckLocationRequest(sesionToken, userToken, listener, tokenId, minLocFlag));
        else if (geoComplyClient != null)
            try {
                Log.d(tag, "geocomplyClient.isUpdating()-CheckPosApi-" + geoComplyClient.isUpdating());
                geoComplyClient.startUpdating();
            } catch (DependenciesNotFoundException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (NetworkConnectionException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (InvalidLicenseFormatException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (ClientDeviceConfigListenerNotFoundException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (PermissionNotGrantedException e) {
                e.printStackTrace();
                reportStartFailure(e);
            } catch (IsUpdatingLocationException e) {
                e.printStackTrace();
            } catch (GeolocationInProgressException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                reportStartFailure(e);
            }

    }

    private void notifyErrorPosApiRequest(String sesionToken, String userToken, int errorCode, String errorMessage,
                                          String tokenId, GeoLocationResponseListener listener) {
        Log.d(tag, "Notify Error Location:\n errorCode: " + errorCode +
                " errorMessage: " + errorMessage + "tokenId: " + tokenId);

        executePosApiRequest(new JSONNotifyErrorRequest(sesionToken, userToken, errorCode, errorMessage, tokenId, listener));
    }

    private void realMoneyGamePlayPosApiRequest(String sesionToken, String userToken, GeoLocationResponseListener listener) {
        Log.d(tag, "realMoneyGamePlayLocation");
        executePosApiRequest(new JSONRealMoneyGamePlayRequest(sesionToken, userToken, listener));
    }

    @Override
    public void onGeolocationAvailable(String encriptedResponse) {
        sendGeoComplyLogToKibana("Geocomply-EncryptedResponse", encriptedResponse, true);
        if (isAppBackGround)
            isAppBackGround = false;
        boolean isGeoPoolReqd;
        // The Play Market config is used when the app was installed from there, and the general
        // config otherwise.
        if (InitializeManager.getInstance().
                isAppFromPlayMarket(BetdroidApplication.instance().getApplicationContext()))
            isGeoPoolReqd = AppConfig.instance().getPlayMarketConfig().isGeoPoolReq();
        else
            isGeoPoolReqd = AppConfig.instance().getGeneralConfig().isGeoPoolReq();
        if (isGeoPoolReqd) {
            Log.d(tag, "GeoLocation available. GeoComply data success");
            updatePosApiRequest(sessionToken, userToken, this, encriptedResponse, tokenId);
        }
    }

    /**
     * Sends an immediate check with the current tokenId, or with beacons restarts updating,
     * outside the scheduled WaitAndCheck timer.
     */
    public synchronized void checkGDSCallOnForeGround(boolean isFromGCRequest) {
        checkPosApiRequest(sessionToken, userToken, this, tokenId);
    }

    /**
     * Pauses the loop without setting the stopped flag. Without beacons it drops pending scheduled
     * checks and retries; with beacons it stops SDK updating. lastRequest and the tokens are kept,
     * so checkGDSCallOnForeGround can resume the loop.
     */
    public void removeCallbacksinBackground(boolean isAppBackGround) {
        this.isAppBackGround = isAppBackGround;
        Log.d(tag, "stoppedgeopoolBackground-removedcallbacks");
        if (!isBecaconEnabled())
            geoLocationHandler.removeCallbacksAndMessages(null);
        else if (geoComplyClient != null) {
            geoComplyClient.stopUpdating();
        }
    }

    @Override
    public void onGeolocationFailed(final com.geocomply.client.Error error, String message) {
        if (!InterceptorLoginHandler.isLoggedIn)
            return;
        try {
            sendGeoComplyLogToKibana("Geocomply-EncryptedResponse", error.getMessage() + "-" + message, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(tag, "GeoLocation is not avaialeble. GeoComply data failed. Error message: " + message + " ErrorCode: " +
                Integer.toString(error.getCode()));
        notifyErrorPosApiRequest(sessionToken, userToken, error.getCode(), message, tokenId, this);
    }

    @Override
    public void onRequestSuccess(String requestUrl, JSONObject jsonResponse) throws JSONException {
        try {
            sendGeoComplyLogToKibana(requestUrl, jsonResponse.toString(), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String cmd = jsonResponse.getString("command");
        JSONObject atributes = null;
        if (jsonResponse.has("Attributes") && !jsonResponse.isNull("Attributes"))
            atributes = jsonResponse.getJSONObject("Attributes");

        Log.d(tag, "onRequestSuccess: command name " + cmd);
        Log.d(tag, "GeoLocationRequestSuccess," + "response: " + jsonResponse.toString());
        GeoLocationCommands command = geoLocationCommandsMap.get(cmd);
        if (command == null) {
            Log.w(tag, "Wrong command type in POS API GeoLocation response");
            stopGeoLocation();
            return;
        }
        switch (command) {
            case WAIT_AND_CHECK:
                // tokenId and timeForNextCall are required here; timeForNextCall is the delay in
                // milliseconds, so 60000 schedules the check one minute later.
                tokenId = atributes.getString("tokenId");
                if (atributes.has("minLocFlag"))
                    minLocFlag = atributes.getString("minLocFlag");
                long timeForNextCall = atributes.getLong("timeForNextCall");

                // The runnable reads tokenId when it runs, so it uses the newest value set before
                // then.
                geoLocationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPosApiRequest(sessionToken, userToken, GeoLocationManager.this, tokenId);
                    }
                }, timeForNextCall);
                break;
            case FETCH_LOCATION:
                final JSONObject atr = atributes;
                // The SDK setup and start run on the main thread. Any JSON or start exception
                // inside is only printed, so a malformed FetchLocation neither starts geolocation
                // nor notifies the backend, and the loop waits.
                new Handler(mActivityContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tokenId = atr.getString("tokenId");
                            String timeOnServer = atr.getString("timeOnServer");
                            String otp = atr.getString("otp");
                            String licenseCode = atr.getString("licenseCode");
                            String userId = atr.getString("userId");
                            String geoLocationReason = "";

                            // Only the first FetchLocation after initializeGeoLocation gets
                            // "Login"; later ones use the gl_reason string resource, plus the
                            // background suffix while in background.
                            if (!loginPerformed) {
                                loginPerformed = true;
                                geoLocationReason = "Login";
                            } else {
                                geoLocationReason = isAppBackGround ? mActivityContext.getResources().getString(R.string.gl_reason) + "-Background-GeoPool" :
                                        mActivityContext.getResources().getString(R.string.gl_reason);
                            }
                            // Optional attribute; an empty string is sent when it is absent.
                            String mobileNumber = "";
                            if (atr.has("mobileNumber"))
                                mobileNumber = atr.getString("mobileNumber");
                            Log.i("ipAddress-api", "main_geComply_call_starts");
                            triggerGeolocation(mActivityContext, licenseCode, userId, geoLocationReason, otp, timeOnServer, mobileNumber);
                        } catch (GeoComplyClientException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
            case KILL:
                // When the config says to ignore Kill, nothing is scheduled, so the loop idles
                // until a check is started from outside.
                if (AppConfig.instance().getFeaturesConfig().isIgnoreKillCommand())
                    return;
                stopGeoLocation();
                break;
            default:
                Log.w(tag, "Wrong command type in POS API GeoLocation response");
                stopGeoLocation();
                break;
        }
    }

    @Override
    public void onRequestFaild(String requestUrl, int statusCode, boolean isLockedNow) {

        try {
            sendGeoComplyLogToKibana(requestUrl, String.valueOf(statusCode), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(tag, "statusCode: " + statusCode + "message: " + geoLocationFailureReasonMap.get(statusCode));

        if (isLockedNow) {
            ((HomeActivityWrapper) mActivityContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((HomeActivityWrapper) mActivityContext).webContainer.messageToWeb("{\"eventName\":\"LOGOUT\"}");
                }
            });
        } else {
            geoLocationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executePosApiRequest(lastRequest);
                }
            }, TIME_TO_NEXT_REQUEST);
        }
    }

    /**
     * Read from config on every call, so the one-shot or beacon mode is decided afresh at each
     * step.
     */
    public boolean isBecaconEnabled() {
        return AppConfig.instance().getFeaturesConfig().isEnableBeacons();
    }

    @Override
    public void onBluetoothDisable(String message) {
        Log.e("geolocationmanager", "onBluetoothDisable");
        if (isBecaconEnabled()) {
            if (geoComplyClient != null)
                geoComplyClient.stopUpdating();
            UiHelper.showDialog(mActivityContext, "", message, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    KibanaEventTracker.getInstance().logGCBluetooth();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    mActivityContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Exceptions are swallowed so that logging can never interrupt the geolocation flow; the
     * response status is sent as "true" or "false".
     */
    private void sendGeoComplyLogToKibana(String requestUrl, String response, boolean isSuccess) {
        try {
            KibanaAPIDetailsEvent event = new KibanaAPIDetailsEvent();
            event.setRequestType(KibanaEnumType.KibanaAPIRequestType.geoComply.name());
            event.setRequestUrl(requestUrl);
            event.setResponse(response);
            event.setResponseStatus(String.valueOf(isSuccess));
            KibanaEventTracker.getInstance().sendAPIEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isAppBackGround() {
        return isAppBackGround;
    }

    public void setAppBackGround(boolean isAppBackGround) {
        this.isAppBackGround = isAppBackGround;
    }
}
