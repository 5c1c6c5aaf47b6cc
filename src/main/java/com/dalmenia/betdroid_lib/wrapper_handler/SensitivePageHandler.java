/*
 * Keeps process-wide flags telling whether the current web page is sensitive for push
 * notifications and for slider games, and whether an overlay is open. messageFromWeb updates the
 * flags through loadSensitivePageStatus. A page-load URL is matched against configured lists, and
 * SENSITIVE_PAGE messages may carry the flags directly. When that update succeeds, the current
 * flags are sent back as a SENSITIVE_EVENT message through the web container callback. The flags
 * persist between messages, so a message that sets only one flag leaves the other as it was. Other
 * code reads the state through the singleton's getters and isSensitivePage.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.text.TextUtils;
import android.util.Log;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.slidergamelib.SliderGameDisplayable;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * helps to manage sensitive page. Tracks the sensitive state of loaded pages and of opened and closed overlays.
 */
public class SensitivePageHandler extends WebContainerInterface {

    /**
     * Shared by both getInstance overloads. If the no-argument one creates it first, mHomeActivity
     * stays null until getInstance is called with a non-null activity.
     */
    private static SensitivePageHandler instance;
    private static final String TAG = "SensitivePageHandler";
    private boolean notificationSensitive;
    private boolean sliderGameSensitive;
    private boolean overlayOpened;

    private HomeActivity mHomeActivity;

    private SensitivePageHandler(HomeActivity homeActivity) {
        mHomeActivity = homeActivity;
    }

    private SensitivePageHandler() {
    }

    /**
     * The first call creates the instance. A later non-null activity replaces the stored one, and
     * a null argument keeps the previous activity.
     */
    public static SensitivePageHandler getInstance(HomeActivity homeActivity) {

        if (instance == null) {
            instance = new SensitivePageHandler(homeActivity);
        } else if (homeActivity != null) {
            instance.mHomeActivity = homeActivity;
        }

        return instance;
    }

    public static SensitivePageHandler getInstance() {
        if (instance == null) {
            instance = new SensitivePageHandler();
        }
        return instance;
    }
    

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }

    @Override
    public void messageFromWeb(JSONObject json) {

        // False means the event was not one handled here, parsing failed, or the URL could not be
        // checked; in those cases no SENSITIVE_EVENT is sent.
        if (!loadSensitivePageStatus(json)) {
            return;
        }

        if (getWebContainerCallback() != null) {
            //trigger event to inform web pages and sdk about current notification settings.
            // Note; these notification settings are set when sensitive page is loaded or an overlay opens or closes
            String sensitiveEventJson = "{\"eventName\": \"SENSITIVE_EVENT\"," +
                    "\"parameters\": {" +
                    "\"isSensitiveForPushNotifications\": " + notificationSensitive +
                    ",\"isSensitiveForSliderGames\": " + sliderGameSensitive +
                    "}" +
                    "}";

            getWebContainerCallback().messageToNative(sensitiveEventJson);
        }

    }

    private boolean loadSensitivePageStatus(JSONObject json) {

        try {
            // A missing parameters object or URL throws a JSONException, which the catch below
            // turns into a false result.
            if (json.getString("eventName").equalsIgnoreCase("ON_PAGE_LOAD")) {
                Log.e(TAG, "loadSensitivePageStatus() called with: json = [" + json + "]");
                JSONObject arguments = json.getJSONObject("parameters");

                String url = arguments.getString("URL");
                return handleLoadedPage(url);
            }
            if (json.getString("eventName").equalsIgnoreCase("SensitivePage") ||
                    json.getString("eventName").equalsIgnoreCase("SENSITIVE_PAGE")) {
                Log.e(TAG, "loadSensitivePageStatus() called with: json = [" + json + "]");
                JSONObject arguments = json.getJSONObject("parameters");

                String id = null;
                if (arguments.has("id"))
                    id = arguments.getString("id");

                String type = null;
                if (arguments.has("type"))
                    type = arguments.getString("type");

                String action = null;
                if (arguments.has("action"))
                    action = arguments.getString("action");

                // Without an action or a type, the message is a plain flag update: only the flags
                // present are changed, and true is returned so the event is sent.
                if (action == null || type == null) {
                    extractSensitiveInfo(arguments);
                    return true;
                }

                //Logic to handle sensitive for pages & overlays
                if (action.equalsIgnoreCase("open")) {
                    extractSensitiveInfo(arguments);
                    if(type.equalsIgnoreCase("overlay")){
                        overlayOpened = true;
                    }
                } else if (action.equalsIgnoreCase("close")) {

                    // Here the web container callback must be set; if it is null, the exception is
                    // caught and the method returns false.
                    Log.e(TAG, "showMessage: URL: " + getWebContainerCallback().getURL());
                    if(type.equalsIgnoreCase("overlay")){
                        overlayOpened = false;
                    }
                    // On "close", any flags in the message are ignored. Both flags are recomputed
                    // from the URL currently loaded in the container, so the page under the
                    // overlay decides them again.
                    return handleLoadedPage(getWebContainerCallback().getURL());
                }

                // An action other than open or close changes nothing but still resends the current
                // flags.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Recomputes both flags and returns true, or returns false when the URL cannot be parsed. It
     * throws a RuntimeException when no known hosts are configured or the host is out of scope.
     * Both callers are inside the try in loadSensitivePageStatus, so that exception becomes a
     * false result with the flags unchanged.
     */
    private boolean handleLoadedPage(String url) {

        ArrayList<String> knownHosts = AppConfig.instance().getGeneralConfig().getKnownHosts();

        if (knownHosts == null || knownHosts.size() <= 0){
            throw new RuntimeException("");
        }

        boolean inScope = false;
        String host = null;
        try {
            // A URL that parses but has no host makes getDomainName throw a NullPointerException
            // instead, which the caller's catch also handles.
            host = getDomainName(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();

            return false;
        }

        // The match is a substring test, so host "sports.example.com" is in scope for the entry
        // "example.com"; empty entries are skipped.
        for (String scope : knownHosts) {
            if (!TextUtils.isEmpty(scope) && host.contains(scope)) {
                inScope = true;
                break;
            }
        }

        // pages outside the known hosts are reported as an error to the caller
        if (!inScope) {
            throw new RuntimeException("");
        }

        // check for sensitive status
        ArrayList<String> fullUrls = AppConfig.instance().getSensitivePageConfig().getFullUrls();
        // The flag ends up true when any entry is a prefix of the URL or a regex matching the
        // whole URL. Otherwise, an empty list included, it is false.
        notificationSensitive = false;
        for (String fullUrl : fullUrls) {
            if (!TextUtils.isEmpty(fullUrl) && (
                    url.startsWith(fullUrl)
                            || url.matches(fullUrl)
            )
                    ) {
                notificationSensitive = true;
                break;
            } else {
                notificationSensitive = false;
            }
        }

        // The slider list is checked independently, so one URL can be sensitive for notifications
        // and not for slider games.
        fullUrls = AppConfig.instance().getSensitiveSliderGameConfig().getFullUrls();
        sliderGameSensitive = false;
        for (String fullUrl : fullUrls) {
            if (!TextUtils.isEmpty(fullUrl) && (
                    url.startsWith(fullUrl)
                            || url.matches(fullUrl)
            )
                    ) {
                sliderGameSensitive = true;
                break;
            } else {
                sliderGameSensitive = false;
            }
        }

        return true;
    }

    /**
     * A key that is absent leaves its flag at the current value.
     */
    private void extractSensitiveInfo(JSONObject arguments) throws JSONException {
        if (arguments.has("isSensitiveForPushNotifications"))
            notificationSensitive = arguments.getBoolean("isSensitiveForPushNotifications");

        if (arguments.has("isSensitiveForSliderGames"))
            sliderGameSensitive = arguments.getBoolean("isSensitiveForSliderGames");
    }

    /**
     * Changed only by SENSITIVE_PAGE messages whose type is overlay.
     */
    public boolean isOverlayOpened() {
        return overlayOpened;
    }

    public boolean isNotificationSensitive() {
        return notificationSensitive;
    }

    /**
     * The next message that recomputes or carries the flag overwrites this value.
     */
    public void setNotificationSensitive(boolean notificationSensitive) {
        this.notificationSensitive = notificationSensitive;
    }

    public boolean isSliderGameSensitive() {
        return sliderGameSensitive;
    }

    private void setSliderGameVisibility(final boolean isVisible) {
        mHomeActivity.updateSliderVisibility(new SliderGameDisplayable() {
            @Override
            public boolean isShowSliderGame() {
                return isVisible;
            }
        });
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    public static String getUrlWithoutParameters(String url)
            throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                null,
                uri.getFragment()).toString();
    }

    /**
     * True when the page is notification-sensitive or the activity reports an open slider game;
     * the slider-sensitivity flag is not consulted. The no-argument getInstance may create the
     * singleton without an activity.
     */
    public static boolean isSensitivePage(HomeActivity homeActivity) {
        return (
                SensitivePageHandler.getInstance().isNotificationSensitive()
                        ||
                        homeActivity.isSliderGameOpened()
        );
    }
}
