/*
 * Drives an abstract home screen that hosts one preloaded web container for the lobby page and
 * connects page messages to native features. onCreate calls createWebView first, which registers
 * the message observers, takes the lobby URL from preferences or the environment config and starts
 * loading it. setContentView then attaches that view, reloads it if the URL for the current state
 * differs, and starts a background poll that hides the splash screen. Local broadcasts, network
 * callbacks and event-bus events route API faults, state switches, device-ID tracking and the
 * location-permission flow back into the page or into native screens. After login, two main-thread
 * runnables schedule the idle-timeout dialogs and the periodic session reminder, and
 * mUploadMessages carries a pending file-chooser request from the page to the camera or gallery
 * result.
 */
package com.dalmenia.betdroid_lib.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dalmenia.betdroid_lib.AppHelper;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.BwinConstants;
import com.dalmenia.betdroid_lib.InitializeManager;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.brandconfig.AppUrls;
import com.dalmenia.betdroid_lib.data.UpdateDataListener;
import com.dalmenia.betdroid_lib.environments.EnvironmentManager;
import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;
import com.dalmenia.betdroid_lib.eventbus.NevadaEvent;
import com.dalmenia.betdroid_lib.eventbus.NevadaEventListener;
import com.dalmenia.betdroid_lib.gcm.AppGcmHelper;
import com.dalmenia.betdroid_lib.gcm.DeepLinkHandler;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigInfo;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigLoadTask;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.location.GpsLocationReceiver;
import com.dalmenia.betdroid_lib.location.LocationHelper;
import com.dalmenia.betdroid_lib.login.PortalKibanaLogInput;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.nativeNetwork.NetWorkCallBacks;
import com.dalmenia.betdroid_lib.nativeNetwork.NetWorkService;
import com.dalmenia.betdroid_lib.nativeNetwork.ResponseHanlderService;
import com.dalmenia.betdroid_lib.nativeNetwork.StringResourcesService;
import com.dalmenia.betdroid_lib.nativeNetwork.api_fault.ApiFaultReason;
import com.dalmenia.betdroid_lib.nativeNetwork.ccb.NevadaCcbHandler;
import com.dalmenia.betdroid_lib.nativeNetwork.location.NevadaLocationService;
import com.dalmenia.betdroid_lib.nativeNetwork.location.PositionOnFileRequiredResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.location.PositionOnFileRequiredResult;
import com.dalmenia.betdroid_lib.nativeNetwork.location.beacon.BeaconServiceDroid;
import com.dalmenia.betdroid_lib.nativeNetwork.location.beacon.LicenseResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.model.ConfigSettings;
import com.dalmenia.betdroid_lib.pos.PlayStorePopUpContent;
import com.dalmenia.betdroid_lib.pos.SiteCoreData;
import com.dalmenia.betdroid_lib.prefs.TrackerUtils;
import com.dalmenia.betdroid_lib.tracking.BwinOtherLevelsTracker;
import com.dalmenia.betdroid_lib.tracking.GTMTracker;
import com.dalmenia.betdroid_lib.tracking.Tracker;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;
import com.dalmenia.betdroid_lib.tracking.WrapperAppsFlyerTracker;
import com.dalmenia.betdroid_lib.ui.ActivityHelper;
import com.dalmenia.betdroid_lib.ui.fragment.FastLoginDialogFragment;
import com.dalmenia.betdroid_lib.ui.fragment.NevadaRateTheAppDialogFragment;
import com.dalmenia.betdroid_lib.ui.fragment.RateTheAppDialogFragment;
import com.dalmenia.betdroid_lib.ui.view.FontIconTextView;
import com.dalmenia.betdroid_lib.ui.view.SlidingMenuView;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.NetworkManager;
import com.dalmenia.betdroid_lib.util.SystemHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.dalmenia.betdroid_lib.util.Utility;
import com.dalmenia.betdroid_lib.wrapper_handler.AppInitilizedHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.ApplicationSettingsHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.CCBConstants;
import com.dalmenia.betdroid_lib.wrapper_handler.CCBInitlizeHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.FastLoginHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.ForceHeaderHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.InitiateRiskAssessmentHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.InterceptorLoginHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.KycProcessInitlizeHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.LanguageSwitchHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.LoginFailHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.LogoutHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.NJAccountsCCBHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.OSPrimerHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.PasswordUpdateHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.RegistrationHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.SensitivePageHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.ShareIntentHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.StateSwitcherHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.TrackingEventHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.TriggertGeoLocationHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.UploadDocHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.ValidateCCBHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.WMIDHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.WrapperUrlLoadingHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaNativeLoginActvity;
import com.dalmenia.common_lib.Logger;
import com.dalmenia.kibana.model.KibanaEventTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.norvomex.bwinwebviewengine.BWinWebView;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;
import com.norvomex.bwinwebviewengine.WebViewEventListener;
import com.norvomex.bwinwebviewengine.util.AppTimeStats;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class HomeActivityWrapper extends HomeActivity implements NetworkManager.ConnectionListener, NevadaEventListener, UpdateDataListener<SiteCoreData> {
    private static final String TAG = "HomeActivityWrapper";
    public static final int FILECHOOSER_RESULTCODE=1098;
    /**
     * Pending answer for the page's file chooser. FileChooserHandler stores it, and
     * handleUploadMessages or cancelUploadMessages answer it and set it back to null, so the page
     * gets one reply per request. A camera or gallery result that arrives while it is null is
     * ignored by onActivityResult.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Request code shared by the camera capture and the gallery chooser, so both results reach
     * handleUploadMessages through the same branch of onActivityResult. onRequestPermissionsResult
     * also matches it, but there it only logs.
     */
    public final static int IMAGE_CAPTURE_REQUEST_CODE=3;
    /**
     * Permission request code whose result, in onRequestPermissionsResult, decides between
     * openCamera and cancelUploadMessages; with two results both must be granted.
     */
    public final static int CAMERA_FOLDER_REQUEST_CODE=4;
    /**
     * File URI of the temporary photo made by openCamera. The camera app itself gets a
     * FileProvider content URI for the same file, while handleUploadMessages hands this file URI
     * to the page when the result carries no picked data.
     */
    private Uri mCapturedImageURI= null;
    public static final String STATE_NAME = "state_name";
    public static final int STATE_REQUEST_CODE = 111;
    public static final int STATE_RESULT_CODE = 222;
    /**
     * Static flag raised by gotoLocationPermissionSettings just before it leaves for the system
     * settings screen. The next onResume lowers it, closes the location dialogs and checks the
     * permission again, so coming back from settings continues the location flow.
     */
    public static boolean isFromSettingsScreen = false;
    /**
     * Polled by waitTillLobbyLoadForStateSwitch after loadLobbyAfterStateSwitchUrl; it changes
     * only through setLobbyLoadedStateSwitch.
     */
    private boolean isLobbyLoadedStateSwitch = false;
    /**
     * When raised, the next onResume lowers it and returns early, which skips the idle-dialog
     * restore and the location-service resume for that one resume.
     */
    public static boolean isFromNativeStateSwitcher = false;
    public WebContainer webContainer;
    private IdleTimeoutTask idleTimeoutTask;
    private SessionTimeMonitorTask sessionTimeMonitorTask;
    private IsValidState isValidState;
    private AlertDialog idleTimeOutDialog;
    private Bundle savedInstanceState;
    private NevadaCcbHandler nevadaCcbHandler;
    private OnAppLaunchCCBEventReceiver onAppLaunchCCBEventRx;
    private NovedaLocationServiceStartReceiver novedaLocationServiceStartReceiver;
    private boolean isFromOnCreate;
    private OpenLoginPageReciever openLoginPageReciever;
    private GpsLocationReceiver gpsLocationReceiver;
    private OSPrimerHandler osPrimerHandler;
    private RelativeLayout toolbarLayout;
    /**
     * Lobby URL last chosen for the web view. createWebView fills it from preferences or the
     * environment config, setContentView compares it with the URL for the current state and
     * replaces it on a mismatch, and the toolbar close button reloads it.
     */
    private String orignalUrl;
    private boolean isGpsSettingsShown = false;
    AlertDialog logoutAlertDialog;
    /**
     * Explains that location permission is needed. Its Settings button opens this app's settings
     * screen and Cancel swaps it for newLocaPermiInfoDialog. onRequestPermissionsResult shows it
     * when a denial comes with no rationale for either location permission.
     */
    private AlertDialog newLocationPermitionDialog;
    /**
     * Follow-up notice after the permission dialog is cancelled; what its OK button does depends
     * on isEnableLocationPopUpBlocker, as set up in locationInfoDialogInit.
     */
    private AlertDialog newLocaPermiInfoDialog;
    private AlertDialog locationPermDialog;
    private AlertDialog locationPermInfoDialog;
    /**
     * Asks the user to switch on device location; built in locationDialogInit and handed, together
     * with newLocationServiceInfoDialog, to the GpsLocationReceiver.
     */
    private AlertDialog newLocatServiceDialog;
    /**
     * Follow-up notice after the location-service dialog or the system location-settings prompt is
     * declined; onActivityResult shows it on RESULT_CANCELED.
     */
    private AlertDialog newLocationServiceInfoDialog;
    private NevadaApiExceptionHandlerReceiver nevadaApiExceptionHandlerReceiver;
    private NJAccountsCCBHandler njAccountsCCBHandler;
    /**
     * Set only in startNevadaLocationService, so it stays null until that runs; every use checks
     * for null first.
     */
    private NevadaLocationService locationServices;
    /**
     * Set by checkAndStartGeoPrePool and read by OneTimeCCBInitlizeHandler, which is only added
     * once that method has set this field.
     */
    private LocationHelper locationHelper;

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    public void setLocationHelper(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
    }

    /**
     * Hook for subclasses to add their own page-message observers. It runs inside createWebView,
     * after the shared handlers and before the sensitive-page, registration and one-time load
     * handlers, and so before HomeActivity.onCreate has run.
     */
    protected abstract void addObservers(WebContainer webContainer);

    /**
     * Builds and preloads the web view before the parent's onCreate, then registers the receivers
     * and listeners that feed this activity. The parent receives null instead of the saved state,
     * and the bundle is kept in the savedInstanceState field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("dynacon-init", "HomeactivtiyWrapper-onCreate");
        this.savedInstanceState=savedInstanceState;
        // Must come first: it sets webContainer and orignalUrl, which initSingle and
        // setContentView read, and starts the lobby load.
        createWebView();
        super.onCreate(null);
        try {
            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays. It
            // is set when Prefs.isEnableScreenCapture returns true, and a failure here is only
            // printed, so creation continues.
            if (Prefs.isEnableScreenCapture(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only builds loadLobbyUrlReceiver; it is registered with the application later, when a
        // NEVADA_INIT event reaches onEventMainThread.
        registerLoadLobbyReceiver();
        isFromOnCreate = true;
        WrapperAppsFlyerTracker.handleMainActivityOnCreate(AppConfig.instance().getBetSlipConfig().getDefaultCurrency());

        // Four local-broadcast receivers are created and registered below, and all four are
        // unregistered in onDestroy. "deviceIdEventAction" is sent by OneTimePageLoadHandler once
        // the page reports APP_INITIALIZED.
        onAppLaunchCCBEventRx = new OnAppLaunchCCBEventReceiver();
        isValidState = new IsValidState();
        openLoginPageReciever = new OpenLoginPageReciever();
        novedaLocationServiceStartReceiver = new NovedaLocationServiceStartReceiver();
        this.nevadaApiExceptionHandlerReceiver = new NevadaApiExceptionHandlerReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(onAppLaunchCCBEventRx, new IntentFilter("deviceIdEventAction"));
        LocalBroadcastManager.getInstance(this).registerReceiver(openLoginPageReciever, new IntentFilter("touch_id_failed"));
        // IsValidState is registered through the application and unregisters itself on its first
        // broadcast, so it acts at most once per registration.
        BetdroidApplication.instance().registerIsValidState(isValidState);
        BetdroidApplication.instance().getNetworkManager().registerConnectionListener(this);
        // Called to create the singleton with this activity as its context; the returned instance
        // is not used here.
        ResponseHanlderService.getInstance(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(nevadaApiExceptionHandlerReceiver, new IntentFilter("NEVADA_API_FAULT_EXCEPTION_HANLDER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(novedaLocationServiceStartReceiver, new IntentFilter("NEVADA_LOCATION_SERVICE_START"));
        // Push registration is attempted only when Google Play services are available on the
        // device.
        if (AppGcmHelper.isGooglePlayServicesAvailable(this)) AppGcmHelper.registerOnGCM(this);
    }

    /**
     * Attaches the preloaded web view to the layout and decides whether the preload can be kept.
     * It works out the lobby URL for the current state; on a mismatch it reloads and starts a
     * splash poll, and otherwise it either hides the splash at once or polls until the lobby
     * reports loaded. It also builds the timeout tasks, wires the toolbar and copies logger
     * settings into preferences.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Registers this activity for site-core data; onDataReceived then starts the location
        // permission flow.
        InitializeManager.getInstance().addSiteCoreListener(this);
        initSingle(view);
        // In the stadium state the tracking endpoint comes from the stadium config settings; it is
        // saved to preferences and pushed to the tracking utilities, and the country and current
        // state code are registered with the tracker.
        if(SingleInitConfig.instance().checkCurrentStateIsStadium(this)) {
            BwinOtherLevelsTracker.internalOlEndPoint = SingleInitConfig.getInstance().getConfigSettings().getMobileServiceAppIndigoUrl();
            Prefs.setLastBwinOtherLevelUrl(BetdroidApplication.instance(), BwinOtherLevelsTracker.internalOlEndPoint);
            TrackerHandler.getInstance().registerCountryCode();
            TrackerHandler.getInstance().trackUpdateState(Prefs.getLastStateCode(BetdroidApplication.instance()));
            TrackerUtils.updateBwinOtherLevelsEndPoint(BetdroidApplication.instance(), "com_dalmenia_betdroid_lib_key_bwin_other_levels_end_point", BwinOtherLevelsTracker.internalOlEndPoint);
        }

        // The toolbar starts hidden; only the ForceHeaderHandler callback shows it again.
        toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarLayout.setVisibility(View.GONE);
        // check state switch
        String newUrl;
        // URL for the current state: a standalone app, or a valid state that is not the stadium
        // state, uses the portal wrapper base URL. A valid stadium state uses
        // SingleInitConfig.LANDING_URL, and an invalid state uses the stored state-switch URL.
        if (!BetdroidApplication.instance().getBrandConfig().isStandAloneApp()) {
            if (BetdroidApplication.instance().isValidSate()) {
                if (SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())) {
                    newUrl = SingleInitConfig.LANDING_URL;
                } else {
                    newUrl = AppUrls.portal().getmWrapperBaseUrl();
                    Log.e("Performance", "*******" + newUrl);
                    Log.e("Performance", "&&&&&&&" + Prefs.getLobbyurl(BetdroidApplication.instance()));
                }
            }else {
                Log.e("Performance", "*******-else" + null);
                Log.e("Performance", "&&&&&&&-else" + Prefs.getLobbyurl(BetdroidApplication.instance()));
                newUrl = Prefs.getStateSwitchUrl(BetdroidApplication.instance());
            }
        } else {
            newUrl = AppUrls.portal().getmWrapperBaseUrl();
        }
        Log.e("Performance", "*******-final url "+newUrl);
        Log.e("Performance", "Compare = " + orignalUrl + " " + newUrl);
        if(orignalUrl==null){
            orignalUrl =orignalUrl +"&pat_version=v1";
        }
        // A mismatch means the preload started in createWebView targets the wrong page. The lobby
        // flag is cleared, the web view refreshed, and newUrl becomes the stored and current lobby
        // URL. The load URL is then built again: URLs containing "promo" go through
        // constructURLStateSwitch, others through constructURL, and the stadium state overrides
        // both with LANDING_URL.
        if (!orignalUrl.equalsIgnoreCase(newUrl)) {
            Log.i("dynacon-init", "HomeactivtiyWrapper--first-if");
            Log.e("Performance", "Lobby URL mismatch, trying to reload. URL = ");
            Log.e("Performance", "Current URL = "+orignalUrl);
            Log.e("Performance", "New URL = "+newUrl);
            this.webContainer.isLobbyLoaded = false;
            this.webContainer.refreshWebView(true);
            // Start time for the load-timing statistics, reset for this reload.
            AppTimeStats.loadUrlInMillis = System.currentTimeMillis();
            Prefs.setLobbyurl(this, newUrl);
            orignalUrl = newUrl;
            String url ;
            if (orignalUrl.contains("promo")) {
                url = Utility.constructURLStateSwitch(orignalUrl);
            } else {
                url = Utility.constructURL(orignalUrl);
            }
            if(SingleInitConfig.instance().checkCurrentStateIsStadium(this)){
                url=SingleInitConfig.LANDING_URL;
            }
            Log.i("nevada@@","state-setcontetnView-"+Prefs.getLastStateCode(BetdroidApplication.instance()));
            Log.i("nevada@@","setconentview-"+url);
            Log.e("Performance", "url getting loaded on webview = " + url);
            BWinWebView webView = this.webContainer.getWebView();
            // Reports the load to the instrumentation runtime just before the real loadUrl call;
            // every web-view load in this class uses the same pair of calls.
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadUrl(url);

            // For a promo URL in a valid state the lobby flag is cleared once more after the load
            // has been started.
            if (url.contains("promo") && BetdroidApplication.instance().isValidSate()) {
                this.webContainer.isLobbyLoaded = false;
            }

            // Picks the splash poll. The stadium state and invalid states wait on
            // isInvalidStateLobbyLoaded for about 8 seconds, while the others wait on
            // isLobbyLoaded for up to 20 seconds. Either poll hides the splash when it ends,
            // whether the lobby loaded or not.
            if (!BetdroidApplication.instance().getBrandConfig().isStandAloneApp()) {
                if(BetdroidApplication.instance().isValidSate()){
                    if(SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())){
                        waitTillLobbyLoadForInvalidState();
                    }else{
                        waitTillLobbyLoad();
                    }
                }else{
                    waitTillLobbyLoadForInvalidState();
                }
            } else {
                waitTillLobbyLoad();
            }
        } else {
            Log.i("dynacon-init", "HomeactivtiyWrapper--first-else");
            if (!BetdroidApplication.instance().getBrandConfig().isStandAloneApp()) {
                if (!this.webContainer.isLobbyLoaded) {
                    Log.e("Performance", "lobby not loaded, need to wait");
                    if(BetdroidApplication.instance().isValidSate()) {
                        if(SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())) {
                            waitTillLobbyLoadForInvalidState();
                        }else{
                            waitTillLobbyLoad();
                        }
                    }else{
                        waitTillLobbyLoadForInvalidState();
                    }
                } else {
                    Log.i("dynacon-init", "HomeactivtiyWrapper--second-else");
                    Log.e("Performance", "lobby loaded, call to hide splash screen");
                    hideSplashScreen();
                }
            } else if (!this.webContainer.isLobbyLoaded) {
                Logger.e("Performance", "lobby not loaded, need to wait");
                waitTillLobbyLoad();
            } else {
                Logger.e("Performance", "lobby loaded, call to hide splash screen");
                hideSplashScreen();
            }
        }

        // Both tasks build their dialogs in their constructors, and IdleTimeoutTask also stores
        // idleTimeOutDialog through setIdleTimeOutDialog. If construction throws, the failure is
        // only logged and both fields stay null; onUserInteraction, onConfigObtained,
        // cancelIdleSessionDialogs and onDestroy check for that.
        try {
            idleTimeoutTask = new IdleTimeoutTask(this, this.webContainer);
            sessionTimeMonitorTask = new SessionTimeMonitorTask(this);
        }catch (Exception e){
            Log.e("crashanalytics","IdleTimeOut&SessionTimeout-Intilization");
        }

        // The back icon behaves like the system back key. The close icon reloads the lobby from
        // orignalUrl through constructURL and hides the toolbar again.
        View.OnClickListener toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.toolbar_back) {
                    onBackPressed();
                } else if (id == R.id.toolbar_close) {
                    String url = Utility.constructURL(HomeActivityWrapper.this.orignalUrl);
                    Log.e("Performance", "onClick: URL = "+url);
                    BWinWebView view = HomeActivityWrapper.this.webContainer.getWebView();
                    InstrumentationCallbacks.loadUrlCalled(view);
                    view.loadUrl(url);
                    HomeActivityWrapper.this.toolbarLayout.setVisibility(View.GONE);
                }
            }
        };

        FontIconTextView iconView = toolbarLayout.findViewById(R.id.toolbar_back);
        iconView.setText("\uE978");
        InstrumentationCallbacks.setOnClickListenerCalled(iconView,toolbarClickListener);
        iconView = toolbarLayout.findViewById(R.id.toolbar_close);

        InstrumentationCallbacks.setOnClickListenerCalled(iconView,toolbarClickListener);

        iconView.setText("\uEA34" );

        // The initial tracking event is sent only when the application reports a valid state.
        if (BetdroidApplication.instance().isValidSate())
            TrackerUtils.intialBwinOtherLevelEvent();

        UiHelper.setStatusBarColor(this);
        UiHelper.setKensisiConfig(this);
        UiHelper.setKibanaEnableEventsConfig(this);


        // Copies the logger URL and its enabled flag from the tracker config into preferences; the
        // SSL error handler reads the enabled flag from preferences. loadLobbyUrlReceiver repeats
        // this after a state switch.
        if(AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().getUrl() != Prefs.getKibanaLoggerUrl(this)) {
            Prefs.setKibanaLoggerUrl(this, AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().getUrl());
        }
        if(AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().isEnabled() != Prefs.isKIbanaLogerEnabled(this)){
            Prefs.setEnableKibanaLogger(this, AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().isEnabled());
        }
        //Initilize CNS Sub Label
        try {
            // Only the "sports" product stores a sub-label: the first configured one, or the
            // label_sub_name string when the config value is empty. Any failure is printed and
            // skipped.
            if ("sports".equals(BetdroidApplication.instance().getBrandConfig().getProduct())) {
                Prefs.setCNSSUbLabelName(this, !TextUtils.isEmpty(AppConfig.instance().getFeaturesConfig().getCnsSubLabel1()) ? AppConfig.instance().getFeaturesConfig().getCnsSubLabel1() : BetdroidApplication.instance().getString(R.string.label_sub_name));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts location polling only when the configured polling interval is positive; a zero or
     * negative value leaves locationHelper untouched. The one-time observer added here forwards
     * the helper's collected JSON to the page once the page reports CCB_INITIALIZED.
     */
    private void checkAndStartGeoPrePool(){
        if(AppConfig.instance().getFeaturesConfig().getLocationPollingUpdateInterval() > 0){
            locationHelper = LocationHelper.getInstance(this);
            Log.i("dynacon-init", "***********");
            locationHelper.startLocationPool();
            webContainer.addObserver(new OneTimeCCBInitlizeHandler(), false);
        }
    }

    /**
     * Places the preloaded web view below the toolbar and inserts it at index 0 of the root
     * layout, so the other children of that layout draw above it. The environment debug button is
     * hidden.
     */
    private void initSingle(View view) {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.toolbar_layout);
        webContainer.getWebView().setLayoutParams(relativeParams);
        ((RelativeLayout) view.findViewById(R.id.home_activity_root)).addView(
                webContainer.getWebView(), 0);
        ImageView debugEnvImageView = findViewById(R.id.btn_envs);
        debugEnvImageView.setVisibility(View.GONE);
    }

    /**
     * Creates the web container and registers the handlers that react to page messages. It
     * installs the URL-loading, SSL-error, download and file-chooser handlers, then starts loading
     * the lobby URL. The URL comes from preferences, or from the environment config when
     * preferences hold none; if both are empty the method returns without loading anything.
     */
    public void createWebView() {
        BWinWebView webView = new BWinWebView(this);
        webContainer = new WebContainer(this, webView);

        // First observer. The shared handlers below follow in a fixed order, and the
        // brand-dependent ones are added only when the brand config asks for them.
        webContainer.addObserver(new CCBInitlizeHandler(this, webContainer), true);

        webContainer.addObserver(getLoginHandler(), false);
        webContainer.addObserver(getLogoutHandler(), false);
        // The geo-location trigger is added only when the brand config requires geo checks.
        if(BetdroidApplication.instance().getBrandConfig().isGeoComplyRequired()){
            webContainer.addObserver(new TriggertGeoLocationHandler(this),false);
        }
        // getNativeLoginHandler also keeps the handler in njAccountsCCBHandler, which
        // onBackPressed and onActivityResult consult. For brands without native login that field
        // stays null.
        if (BetdroidApplication.instance().getBrandConfig().hasNativeLogin()) {
            webContainer.addObserver(getNativeLoginHandler(), true);
        }
        webContainer.addObserver(new FastLoginHandler(this), true);

        // Standalone apps have no state switching, so this handler is added only for the others.
        if (!BetdroidApplication.instance().getBrandConfig().isStandAloneApp()) {
            webContainer.addObserver(new StateSwitcherHandler(this, webContainer), true);
        }
        webContainer.addObserver(new TrackingEventHandler(this), false);
        webContainer.addObserver(new ValidateCCBHandler(this), false);
        webContainer.addObserver(new InitiateRiskAssessmentHandler(this, webContainer), false);
        webContainer.addObserver(new UploadDocHandler(this), true);
        // Lets the page show or hide the native toolbar, with isThreeDots controlling the back
        // icon. In the stadium state the request is ignored and the toolbar keeps its current
        // visibility.
        webContainer.addObserver(new ForceHeaderHandler() {
            @Override
            public void onVisibilityChange(boolean show, boolean isThreeDots) {
               if(!SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())) {
                   HomeActivityWrapper.this.toolbarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                   HomeActivityWrapper.this.toolbarLayout.findViewById(R.id.toolbar_back).setVisibility(isThreeDots ? View.VISIBLE : View.GONE);
               }
            }
        }, true);

        webContainer.addObserver(DeepLinkHandler.getInstance(this), true);
        webContainer.addObserver( new WMIDHandler(this, webContainer), true);
        webContainer.addObserver(new ApplicationSettingsHandler(this),true);
        webContainer.addObserver(new LanguageSwitchHandler(this),false);
        webContainer.addObserver(new LoginFailHandler(this),false);
        webContainer.addObserver(new PasswordUpdateHandler(this),false);
        webContainer.addObserver(ShareIntentHandler.getInstance(this),true);
        webContainer. addObserver(new KycProcessInitlizeHandler(this),false);
        webContainer.addObserver(new AppInitilizedHandler(this,webContainer),false);
        // Subclass observers are inserted at this point in the order.
        addObservers(webContainer);
        // Kept for doPositiveClick and doNegativeClick, which forward dialog answers to it.
        osPrimerHandler = new OSPrimerHandler(this, webContainer);
        webContainer.addObserver(SensitivePageHandler.getInstance(this), true);
        webContainer.addObserver(new RegistrationHandler(this), false);
        // Removes itself after the first APP_INITIALIZED message it can handle; see
        // OneTimePageLoadHandler.
        webContainer.addObserver(new OneTimePageLoadHandler(), true);

        // Creates nevadaCcbHandler, which handleNavedaApiException, onEventMainThread and
        // LocationTimeoutRecever call, so it has to exist before any of them run.
        addObserversForNevada();
        webContainer.setUrlLoadingHandler(WrapperUrlLoadingHandler.getInstance(this,webContainer));
        // On a certificate error the load is stopped and true is returned. A log record is built
        // first (source "AW", product and brand name, error URL, user name, device fingerprint,
        // certificate and error text). It is always passed to KibanaEventTracker and is also
        // posted when logging is enabled in preferences. The error dialog appears only when the
        // features config enables it. Any exception along the way makes the method return false
        // instead.
        webContainer.setErrorHandler(new WebContainer.WebViewErrorListener() {
            @Override
            public boolean onSSLError(WebView view, SslErrorHandler handler, SslError error) {

                try {
                    PortalKibanaLogInput logInput = new PortalKibanaLogInput();
                    logInput.setSource("AW");
                    logInput.setName(BetdroidApplication.instance().getBrandConfig().getProduct()+"-"+BetdroidApplication.instance().getBrandConfig().getBrandName());
                    logInput.setType("SSL-CertificateError");
                    logInput.setSourceURL(error.getUrl());
                    logInput.setFileName(BetdroidApplication.instance().getUserName());
                    logInput.setArgument(CCBConstants.deviceFingerPrintInfo("",HomeActivityWrapper.this.webContainer.getWebView(),""));
                    logInput.setMessage(error.getCertificate().toString());
                    logInput.setDescription(error.toString());

                    KibanaEventTracker.getInstance().logSSLErrorInfo(logInput.toString());
                    if (Prefs.isKIbanaLogerEnabled(HomeActivityWrapper.this)) {
                        SystemHelper.postKibanaLog(HomeActivityWrapper.this.webContainer.getWebView(), HomeActivityWrapper.this, logInput);
                    }

                    view.stopLoading();
                    if(AppConfig.instance().getFeaturesConfig().isEnableSSLcertificate()) {
                        Utility.showSslErrorDialog(view, error);
                    }
                    com.dalmenia.betdroid_lib.util.Logger.e(com.dalmenia.betdroid_lib.util.Logger.Type.Web,
                            "HomeActivityWrapperReceivedSslError() error " + error.toString());
                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                }

                return  false;
            }
        });

        // Every download the page starts is passed to SystemHelper.startDownloadAPK with its URL
        // unchanged.
        webContainer.setWebViewDownloadListener(new WebContainer.WebViewDownloadListener() {
            @Override
            public void download(String url) {
                SystemHelper.startDownloadAPK(HomeActivityWrapper.this, null, url);
            }
        });

        webContainer.setHandleFileChooser(new FileChooserHandler());

        // Remote debugging of web contents is switched on only for builds flagged debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Preferences hold the lobby URL chosen earlier, and the environment config is the
        // fallback. A URL found there is saved, so later launches read it from preferences.
        orignalUrl = Prefs.getLobbyurl(BetdroidApplication.instance());
        Log.e("Performance", "orignalUrl"+orignalUrl);
        Log.e("Performance", "state-code"+Prefs.getLastStateCode(BetdroidApplication.instance()));
        // check, if we have already initialized url config earlier
        if(TextUtils.isEmpty(orignalUrl)) {
            // read lobby url from env file
            orignalUrl = EnvironmentConfigManager.getCurrentEnvironmentConfig(this).getLobbyUrl();
            Log.e("Performance", "patUrl"+orignalUrl);
            // With no URL in either place, nothing is loaded here.
            if (TextUtils.isEmpty(orignalUrl)) {
                Log.e("Performance", "lobby url is missing in env file"+ orignalUrl);
                return;
            }
            Prefs.setLobbyurl(this, orignalUrl);
        }

        // Same URL construction as in setContentView: "promo" URLs use constructURLStateSwitch,
        // others use constructURL, and the stadium state replaces either with LANDING_URL.
        String url;
        if (orignalUrl.contains("promo")) {
            url = Utility.constructURLStateSwitch(orignalUrl);
        } else {
            url = Utility.constructURL(orignalUrl);
        }
        Log.e("Performance", "url getting loaded on webview preload before = " + url + "  " + SingleInitConfig.LANDING_URL);

        if(SingleInitConfig.instance().checkCurrentStateIsStadium(this)){
            url= SingleInitConfig.LANDING_URL;
            Log.e("Performance", "Landing Urlll = "+url);
        }

        AppTimeStats.loadUrlInMillis = System.currentTimeMillis();

        Log.e("Performance", "url getting loaded on webview preload= "+url);

        BWinWebView view = this.webContainer.getWebView();
        InstrumentationCallbacks.loadUrlCalled(view);
        view.loadUrl(url);

    }

    private WebViewEventListener getNativeLoginHandler() {
        njAccountsCCBHandler = new NJAccountsCCBHandler(this);
        return njAccountsCCBHandler;
    }

    /**
     * On a login success reported by the page, the login flag is stored, the user agent is reset
     * and both timers start. The idle countdown only posts once isLoggedIn is true, and the
     * session reminder starts alongside it. The timers are created in setContentView, so they must
     * exist by the time a login succeeds.
     */
    private InterceptorLoginHandler getLoginHandler(){
        InterceptorLoginHandler loginHandler = new InterceptorLoginHandler(this);
        loginHandler.addLoginSuccessListener(new InterceptorLoginHandler.LoginSuccessListener() {
            @Override
            public void onLoginSuccess(JSONObject message) {
                Prefs.setLoggedIn("isLoggedIn");
                webContainer.resetUserAgent();
                idleTimeoutTask.setLoggedIn(true);
                idleTimeoutTask.scheduleIdleTimeoutTask();
                sessionTimeMonitorTask.scheduleSessionTimeoutTask();
            }
        });
        return loginHandler;
    }

    /**
     * After logout the idle and session timers and their dialogs are cleared, except when the
     * handler reports a system timeout. Brands that require it then get the regulatory popup.
     */
    private LogoutHandler getLogoutHandler(){
        final LogoutHandler logoutHandler = new LogoutHandler(this);
        logoutHandler.addLogoutSuccessListener(new LogoutHandler.LogoutSuccessListener() {
            @Override
            public void onLogoutSuccess(JSONObject lastReceivedCcb) {
                if(!logoutHandler.isSystemTimeOut()) {
                    cancelIdleSessionDialogs();
                }
                if(BetdroidApplication.instance().getBrandConfig().isPopupDialogAfterLogoutRequired()) {
                    showLogoutDialog(getResources().getString(R.string.regulatory_msg_nj_apps));
                }
            }
        });
        return logoutHandler;
    }

    /**
     * Marks the idle task logged out, cancels both timers, dismisses their dialogs and closes a
     * fast-login dialog fragment if one is showing. The fragment is dismissed allowing state loss,
     * so this also works after the activity state has been saved.
     */
    private void cancelIdleSessionDialogs() {
        if(idleTimeoutTask != null) {
            idleTimeoutTask.setLoggedIn(false);
            idleTimeoutTask.cancelIdleTimeoutTask();
            idleTimeoutTask.dismissDialogs();
        }
        if(sessionTimeMonitorTask != null) {
            sessionTimeMonitorTask.cancelSessionMonitorTask();
            sessionTimeMonitorTask.dismissDialog();
        }
        Fragment dialogFragment = getFastLoginDialogFragment();
        if (dialogFragment instanceof FastLoginDialogFragment)
            ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
    }

    /**
     * setIntent makes the new intent the one handleIntent reads. A non-standalone app in an
     * invalid state ignores new intents. Intents carrying "ExceptionType" come from navigateToHome
     * and go to the API-fault handling; all others are treated as deep links.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!BetdroidApplication.instance().getBrandConfig().isStandAloneApp() && !SingleInitConfig.instance().isValidState()) {
            return;
        }
        if(intent.hasExtra("ExceptionType")){
            handleNavedaApiException((ApiFaultReason) intent.getSerializableExtra("ExceptionType"));
        }else {
            handleIntent();
        }
    }

    /**
     * Sends the logout message first, and the fault reason only matters once that succeeds.
     * NotAuthorized runs the stadium authentication again and opens the native login screen when
     * that succeeds, while InvalidPlayerSession only logs. Any other reason, and every failure
     * callback, does nothing.
     */
    protected void handleNavedaApiException(ApiFaultReason apiFaultReason){
        nevadaCcbHandler.handlelogoutCCB(new NetWorkCallBacks() {
            @Override
            public void onSuccess(Response response) {
                switch (apiFaultReason){
                    case NotAuthorized:
                        startStadiumAuthentication(new NetWorkCallBacks() {
                            @Override
                            public void onSuccess(Response response) {
                                naviageToLogin();
                            }

                            @Override
                            public void onFailure(Object object) {

                            }
                        });
                        break;
                    case InvalidPlayerSession:
                        Log.d("Handle","Sucess");
                        break;
                }
            }

            @Override
            public void onFailure(Object object) {

            }
        },false);
    }

    /**
     * Relaunches this activity class with the fault reason. REORDER_TO_FRONT brings an existing
     * instance forward, so the reason then arrives through onNewIntent rather than a new onCreate.
     */
    private void navigateToHome(ApiFaultReason apiFaultReason) {
        Intent intent = new Intent(this,getClass());
        intent.putExtra("ExceptionType",apiFaultReason);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void naviageToLogin() {
        startActivity(new Intent(this, NevadaNativeLoginActvity.class));
    }

    /**
     * Passes the current intent to the deep-link singleton. It is called from onNewIntent and once
     * from OneTimePageLoadHandler when the page has initialized.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        DeepLinkHandler.getInstance().handleDeepLinkData(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After returning from the settings screen, the location dialogs are closed and the flow
        // resumes. With permission the location source starts; without it the permission is
        // requested again.
        if (isFromSettingsScreen) {
            isFromSettingsScreen = false;
            dismissLocationDialog();
            if(Utility.checkLocationPermission(this)){
                consumeLocation();

            }else{
                Utility.checkAndRequestLocationPermission(this);
            }

        }

        isFromOnCreate = false;
        // A native state switch uses this flag up, skipping the rest of the resume work once.
        if(isFromNativeStateSwitcher) {
            isFromNativeStateSwitcher = false;
            return;
        }

        // cancelIdleSessionDialogs also dismisses idleTimeOutDialog and stops both timers, so the
        // dialog is shown again right after. The result is the timeout dialog alone, with no timer
        // left running.
        if (idleTimeOutDialog != null && idleTimeOutDialog.isShowing()) {
            cancelIdleSessionDialogs();
            ActivityHelper.showWithCheck(idleTimeOutDialog);
        }

        // The location service resumes only when it exists and requires location.
        if(locationServices != null && locationServices.isLocationRequired())
            locationServices.appResume();

    }

    /**
     * Closes the permission dialog and both info dialogs if they are showing.
     */
    private void dismissLocationDialog() {
        if(newLocationPermitionDialog != null && newLocationPermitionDialog.isShowing()){
            newLocationPermitionDialog.dismiss();
        }

        if(newLocaPermiInfoDialog != null && newLocaPermiInfoDialog.isShowing()){
            newLocaPermiInfoDialog.dismiss();
        }

        if(newLocationServiceInfoDialog != null && newLocationServiceInfoDialog.isShowing()){
            newLocationServiceInfoDialog.dismiss();
        }

    }

    /**
     * Stores the location-service singleton in locationServices and starts it only when location
     * is required. onPause, onResume, login and logout then use the same instance.
     */
    private void startNevadaLocationService() {
        locationServices = NevadaLocationService.getInstance(this);
        if(locationServices.isLocationRequired()){
            Log.d("Location@@","checkAndStartNevadaLocationService");
            locationServices.appStart();
        }
    }

    /**
     * Educational popup shown before the permission prompt. Title, text and button label come from
     * the site-core pop-up content when it exists, and each falls back to a string resource when
     * empty. The "Later" button exists only when the general config enables it and just dismisses;
     * the main button requests the location permission if it is still missing.
     */
    private void initLocationPopUpFlow(){

        boolean hasEnaableLaterButton = AppConfig.instance().getGeneralConfig().isEnableShowLaterButton();

        SiteCoreData siteCoreData = BetdroidApplication.instance().getSiteCoreData();
        String message = "";
        String title = "";
        String message_button = "" ;
        if (siteCoreData != null && BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent() != null) {
            message = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("educational_popup_description");
            title = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("educational_popup_title");
            message_button =  BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("educational_popup_ok_button_text");
        }

        if(TextUtils.isEmpty(message)){
            message = getString(R.string.educational_popup_desc);
        }

        if(TextUtils.isEmpty(title)){
            title =  getString(R.string.educational_popup_title);
        }

        if(TextUtils.isEmpty(message_button)){
            message_button = getString(R.string.educational_popup_Ok);
        }

        UiHelper.showDialog(HomeActivityWrapper.this, title, message,
                hasEnaableLaterButton ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                } : null,

                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!Utility.checkLocationPermission(HomeActivityWrapper.this)){
                    Utility.checkAndRequestLocationPermission(HomeActivityWrapper.this);
                }
            }
                }, "Later", message_button, hasEnaableLaterButton);

    }

    /**
     * Builds the permission dialog and the location-service dialog from site-core pop-up texts;
     * locationAccessflow fills those texts for the stadium state before calling here. Neither
     * dialog can be cancelled by the back key or an outside touch.
     */
    private void locationDialogInit() {

        String text = getString(R.string.unity_brand_name).concat(" "+BetdroidApplication.instance().productType());

        String.format(getString(R.string.location_title_1st),text);

        String message = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("location_app_perm_desc");

        newLocationPermitionDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityHelper.showWithCheck(newLocaPermiInfoDialog);
                    }
                })
                .create();
        // Setting the positive button's listener after the dialog is shown replaces the dialog's
        // own handler. Pressing Settings then opens the settings screen without dismissing the
        // dialog, and onResume closes it on return.
        newLocationPermitionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = newLocationPermitionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                InstrumentationCallbacks.setOnClickListenerCalled(b,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoLocationPermissionSettings();
                    }
                });
            }
        });


       // Settings opens the device location settings; Cancel swaps this dialog for
       // newLocationServiceInfoDialog.
       String message_service = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("location_service_popup_desc");

        newLocatServiceDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(message_service)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityHelper.gotoLocationSerViceSettings(HomeActivityWrapper.this);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityHelper.showWithCheck(newLocationServiceInfoDialog);

                    }
                })
                .create();

    }
    /**
     * isFromSettingsScreen is raised before leaving, so onResume knows to check the permission
     * again on return. The package URI targets this app's own details page.
     */
    private void gotoLocationPermissionSettings() {
        Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        appDetailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        isFromSettingsScreen = true;
        startActivity(appDetailsIntent);
    }

    /**
     * Closes the dialog, then asks again when a rationale is still allowed for either fine or
     * coarse location. Otherwise it opens the app details settings, where the user can grant the
     * permission by hand.
     */
    private void checkAndHandleDenyPermission(Dialog dialog) {
        dialog.dismiss();
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)){
           showRationale = true;
        }
        // show rationale will give the false if dont't ask again is set irrespective of if it has given before or not
        Log.d("permission","done "+showRationale);
        if(showRationale){
            Utility.checkAndRequestLocationPermission(this);
        }else{
            Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            appDetailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(appDetailsIntent);
        }

    }

    /**
     * Builds the two blocking notices. When isEnableLocationPopUpBlocker is on, their OK buttons
     * open the permission or location settings and leave the notice showing, because the listener
     * set on show replaces the default dismiss. Otherwise OK just dismisses.
     */
    private void locationInfoDialogInit() {

        String message = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("location_app_perm_block_popup_desc");
        String title = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("location_app_perm_block_popup_title");

        newLocaPermiInfoDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();

        newLocaPermiInfoDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = newLocaPermiInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                InstrumentationCallbacks.setOnClickListenerCalled(b,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppConfig.instance().getGeneralConfig().isEnableLocationPopUpBlocker()){
                            gotoLocationPermissionSettings();
                        }else {
                            newLocaPermiInfoDialog.dismiss();
                        }
                    }
                });
            }
        });

        String message_service = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("location_service_block_popup_desc");
        String tittle_service = BetdroidApplication.instance().getSiteCoreData().getPlayStorePopUpContent("location_service_block_popup_title");

        newLocationServiceInfoDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(message_service)
                .setCancelable(false)
                .setTitle(tittle_service)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();

        newLocationServiceInfoDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = newLocationServiceInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                InstrumentationCallbacks.setOnClickListenerCalled(b,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppConfig.instance().getGeneralConfig().isEnableLocationPopUpBlocker()){
                            ActivityHelper.gotoLocationSerViceSettings(HomeActivityWrapper.this);
                        }else {
                            newLocationServiceInfoDialog.dismiss();
                        }
                    }
                });
            }
        });

    }

    /**
     * On return to the foreground the page receives IS_LOGGED_IN and APP_FOREGRND, unless the
     * vanilla check is enabled and the current URL is blocked by it. The region may then be
     * checked again, the background flag is cleared, the geo check restarts for logged-in users,
     * the idle dialog is restored, and the config and region are refreshed on a worker thread.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(webContainer != null) {
            if (AppConfig.instance().getGeneralConfig().isEnableVanillaCheck()) {
                if(!AppHelper.isVanillaBlocked(webContainer.getWebView().getUrl())) {
                    webContainer.messageToWeb(CCBConstants.getFormattedCCBJson("IS_LOGGED_IN", null));
                    webContainer.messageToWeb(CCBConstants.getFormattedCCBJson("APP_FOREGRND", null));
                }
            }else{
                webContainer.messageToWeb(CCBConstants.getFormattedCCBJson("IS_LOGGED_IN", null));
                webContainer.messageToWeb(CCBConstants.getFormattedCCBJson("APP_FOREGRND", null));
            }

            if(AppConfig.instance().getGeneralConfig().isEnableGeoCheckForReview()){
                checkForRegionChanges();
            }
        }

        // Cleared here rather than in onResume, so it reflects a return from the background:
        // onRestart follows onStop.
        BetdroidApplication.instance().setAppisInBackground(false);

        // The foreground geo check runs only when the brand requires it, the user is logged in and
        // a geo-location manager exists.
        if(BetdroidApplication.instance().getBrandConfig().isGeoComplyRequired() && InterceptorLoginHandler.isLoggedIn && BetdroidApplication.instance().getGeoLocationManager() != null) {
            Log.d("GeoLocationManager","foregroundGeolocationStart");
            BetdroidApplication.instance().getGeoLocationManager().checkGDSCallOnForeGround(false);
        }

        if (idleTimeOutDialog != null && idleTimeOutDialog.isShowing()) {
            cancelIdleSessionDialogs();
            ActivityHelper.showWithCheck(idleTimeOutDialog);
        }
        checkRegionOnAppResume();
    }

    /**
     * Runs on a new thread: the config fetch and the region check that follows both happen off the
     * main thread, one after the other.
     */
    private void checkRegionOnAppResume() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig.instance().updateConfigs(InitializeManager.getInstance().fetchDynaconConfig());
                startRegioncheckActivity();
            }
        }).start();
    }

    /**
     * Acts only while connected. When the app is enabled and not blocked for the Play-market
     * country, a country alert screen that is on top is restarted with CLEAR_TOP and
     * "finishCountryAlertScreen" set to true. Otherwise the alert screen is opened with the
     * Play-store region message. Exceptions are printed and ignored.
     */
    private void startRegioncheckActivity() {

            try {
                NetworkManager mNetworkManager = BetdroidApplication.instance().getNetworkManager();

                if(mNetworkManager.isConnected()) {
                    if(AppConfig.instance().getGeneralConfig().isEnableApp() && !InitializeManager.isAppFromPlayMarketAndCountryNotAllowed() ){
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        String activityName = null;

                        if (am != null) {
                            // From Android M the top activity of this app's first task is read;
                            // older versions read the first running task.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                List<ActivityManager.AppTask> task = am.getAppTasks();
                                if(task != null && !task.isEmpty()){
                                    ActivityManager.RecentTaskInfo info = task.get(0).getTaskInfo();
                                    activityName = info.topActivity.getClassName();
                                }
                            } else {
                                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
                                ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                                activityName = runningTaskInfo.topActivity.toString();
                            }

                            if (activityName != null && activityName.equals(CountryChangeAlertActivity.class.getName())) {
                                Intent intent = new Intent(this, CountryChangeAlertActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishCountryAlertScreen", true);
                                startActivity(intent);

                            }
                        }
                    }else{

                        Intent intent = new Intent(HomeActivityWrapper.this, CountryChangeAlertActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("error_message", R.string.error_region_not_allowed_ps);
                        intent.putExtra("error_button_text", R.string.site_re_direction_text);
                        this.startActivity(intent);
                        Tracker.handleNotAllowedCountryDialog();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Any touch or key restarts the idle countdown; scheduling only posts when the user is logged
     * in and both timeouts are positive.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(idleTimeoutTask != null) {
            idleTimeoutTask.scheduleIdleTimeoutTask();
        }
    }

    /**
     * New config may change the timeouts, so both tasks reload their cached values. A countdown
     * already posted keeps its old delay until it is rescheduled.
     */
    @Override
    public void onConfigObtained(AppConfig config) {
        super.onConfigObtained(config);
        if(idleTimeoutTask != null) {
            idleTimeoutTask.setUpdatedDynaconData();
        }
        if(sessionTimeMonitorTask != null) {
            sessionTimeMonitorTask.setUpdatedDynaconData();
        }
    }

    /**
     * Reapplies the status bar colours stored in preferences; Color.parseColor throws if a stored
     * value is not a valid colour string.
     */
    @Override
    public void onSliderOpened(boolean animate) {
        super.onSliderOpened(animate);
        ActivityHelper.setStatusBarColor(HomeActivityWrapper.this, Color.parseColor(Prefs.getStatusTopColor(HomeActivityWrapper.this)), Color.parseColor(Prefs.getStatusBottomColor(HomeActivityWrapper.this)));
    }

    @Override
    public void onSliderClosed() {
        super.onSliderClosed();
        ActivityHelper.setStatusBarColor(HomeActivityWrapper.this, Color.parseColor(Prefs.getStatusTopColor(HomeActivityWrapper.this)), Color.parseColor(Prefs.getStatusBottomColor(HomeActivityWrapper.this)));
    }

    /**
     * Back is offered in turn to the native login handler, the sensitive-page overlay and the web
     * view history, and the first that uses it ends the handling. If none does, the flags are
     * reset and System.exit(0) ends the whole process instead of only finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if(njAccountsCCBHandler != null && njAccountsCCBHandler.onBackPressed()) {
            return;
        }
        else if (SensitivePageHandler.getInstance().isOverlayOpened()) {
            return;
        }
        else if (webContainer != null && webContainer.onBackPressed()) {
            return;
        } else {
            resetFlags(webContainer);
            System.exit(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Utility.LOCATION_PERMISSION_REQUEST_CODE:

               // Granted: with location services off, the system settings prompt from
               // enableLocationservice is shown; with them on, location is used at once.
               if(grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
                   if(!ActivityHelper.isLocationServiceEnabled(this)) {
                       enableLocationservice();
                   }else{
                       consumeLocation();
                   }
                }else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){

                   // A denial with no rationale for either permission means the system will not
                   // prompt again. Unless fine location is in fact granted, the permission dialog
                   // offering the settings screen then appears. If a rationale is still allowed,
                   // the request is simply repeated.
                   boolean showRationle1 = ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION);
                   boolean showRationle2 = ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_COARSE_LOCATION);
                   Log.e("allowed","showRationale"+showRationle1+" "+showRationle2);
                   if(!showRationle1 && !showRationle2){
                       if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                               PackageManager.PERMISSION_GRANTED){
                           Log.e("allowed","permission");
                       }else {
                           Log.e("set to never ask again", "permission");
                           ActivityHelper.showWithCheck(newLocationPermitionDialog);
                       }
                   }else {
                       Utility.checkAndRequestLocationPermission(this);
                   }

                }
            break;
            // Camera permission result. A single result decides alone; with more, the first two
            // must both be granted. Example: {GRANTED, DENIED} cancels the pending upload, so the
            // page gets null, and logs "CameraDenied". An empty result also cancels.
            case CAMERA_FOLDER_REQUEST_CODE:
                if (grantResults.length > 0) {
                    if(grantResults.length == 1){
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                            KibanaEventTracker.getInstance().logAppPermission("CameraEnable");

                        }else{
                            cancelUploadMessages();
                            KibanaEventTracker.getInstance().logAppPermission("CameraDenied");

                        }
                    }else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                        KibanaEventTracker.getInstance().logAppPermission("CameraEnable");

                    }else{
                        cancelUploadMessages();
                        KibanaEventTracker.getInstance().logAppPermission("CameraDenied");

                    }
                }else {
                    cancelUploadMessages();
                }

                break;
            // Only logs; the camera and gallery results themselves arrive in onActivityResult.
            case IMAGE_CAPTURE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("HomeActivityWrapper", "Permission Granted.");
                } else {
                    Log.d("HomeActivityWrapper", "Permission Denied.");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens this app's system details page from any activity. Unlike
     * gotoLocationPermissionSettings, it adds no NEW_TASK flag and does not raise
     * isFromSettingsScreen.
     */
    public static void openPermissionSettings(Activity activity) {
        Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        appDetailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(appDetailsIntent);
    }

    private void alertView() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Permission Denied")
                .setInverseBackgroundForced(true)
                .setMessage("Without those permission the app is unable to save your profile. App needs to save profile image in your external storage and also need to get profile image from camera or external storage." +
                        "Are you sure you want to deny this permission?")
                .setNegativeButton("I'M SURE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void hanldeLocationPermissionResults(int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission was granted.
            ContextCompat.checkSelfPermission(
                    HomeActivityWrapper.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

        } else {
            ActivityCompat.requestPermissions(HomeActivityWrapper.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LocationHelper.LOCATION_REQUEST_PERMISSIONS);
        }
    }

    /**
     * Routes results by request code. File-chooser results go to handleUploadMessages when a
     * request is pending, and a successful share tells the page "BetSharedSuccessfully". Stadium
     * location-settings results go to the location service, and results of the
     * enableLocationservice prompt resume or block the location flow. Exceptions are printed, and
     * afterwards every result still goes to the native login handler and the parent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) {
                if (mUploadMessages == null)
                    return;

                if (mUploadMessages != null) {
                    handleUploadMessages(requestCode, resultCode, data);
                }
            } else if (requestCode == BwinConstants.SHARE_REQ_CODE) {
                // Only RESULT_OK is reported to the page; a cancelled share sends nothing.
                if (resultCode == Activity.RESULT_OK) {
                    ShareIntentHandler.getInstance(this).getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson("BetSharedSuccessfully", null));
                }
            }else if(requestCode == NevadaLocationService.LOCATION_SETTINGS_REQUEST){
                    // Forwarded only in the stadium state, where consumeLocation has gone through
                    // startNevadaLocationService.
                    if(SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())){
                        locationServices.onActivityResult(requestCode,resultCode,data);
                    }
            }else if(requestCode == LocationHelper.NEW_REQUEST_CHECK_SETTINGS){
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.i("HomeActivityWrapper", "User agreed to make required location settings changes.");
                        consumeLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("HomeActivityWrapper", "User chose not to make required location settings changes.");
                        ActivityHelper.showWithCheck(newLocationServiceInfoDialog);
                        break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if (njAccountsCCBHandler != null) {
            njAccountsCCBHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The stadium state uses the location service. Every other state uses the polling helper,
     * which starts only with a positive polling interval.
     */
    private void consumeLocation() {
        if(SingleInitConfig.instance() != null && SingleInitConfig.instance().checkCurrentStateIsStadium(this)){
            startNevadaLocationService();
        }else{
            checkAndStartGeoPrePool();
        }
    }

    /**
     * Turns an activity result into the URI array for the page. Example: a multi-select result
     * with three clip items and no data string gives three URIs, and a data string replaces that
     * with a single URI. A result with neither, or with no intent at all, gives the captured photo
     * URI. A non-OK result leaves results null, and the page then receives null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleUploadMessages(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            if(intent != null) {
                try {
                    if (intent.getDataString() != null || intent.getClipData() != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    } else {
                        // no picked content, use the captured camera image
                        results = new Uri[]{mCapturedImageURI};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    results = new Uri[]{mCapturedImageURI};
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Answering clears the callback, so a later result cannot answer the same request twice.
        if (mUploadMessages != null && results != null) {
            mUploadMessages.onReceiveValue(results);
            mUploadMessages = null;
        }else {
            cancelUploadMessages();
        }
    }

    /** Answers the page's file chooser with no file, once: the callback is cleared once answered. */
    private void cancelUploadMessages() {
        if (mUploadMessages != null) {
            mUploadMessages.onReceiveValue(null);
            mUploadMessages = null;
        }
    }

    /**
     * Reloads only when the application has flagged a network change, and clears that flag, so one
     * change causes one reload.
     */
    @Override
    public void onConnected() {
        if (webContainer != null && BetdroidApplication.instance().isNetworkChanged()) {
            webContainer.getWebView().reload();
            BetdroidApplication.instance().setNetworkChanged(false);
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Arrival of site-core data starts the location flow, whose dialogs take their texts from that
     * data.
     */
    @Override
    public void onDataReceived(SiteCoreData data) {
        locationAccessflow();
    }

    /**
     * Version preferences are updated each time the UI is initialized, which IsValidState also
     * triggers.
     */
    @Override
    protected void initializeUI() {
        super.initializeUI();
        updateVersionChangePrefs();
    }

    /**
     * A version code different from the stored one, including on first launch, counts as a new
     * version. The rating flags, slider animation, and launch and cancel counters are reset and
     * rating feedback is cleared, so rating prompts start afresh.
     */
    private void updateVersionChangePrefs() {
        int versionCode = ActivityHelper.versionCode(this);

        if(versionCode != Prefs.getVersionCode(this)) {
            //Condition triggers on first launch of fresh apps, and upgrade
            Prefs.setVersionCode(this, versionCode);
            Prefs.setRatingGiven(this, false);
            Prefs.setSliderAnimated(this, false);

            Prefs.incrementLaunchCount(this, true);
            Prefs.incrementCancelCount(this, true);

            Prefs.clearRatingFeedback(this);
        }
    }

    /**
     * Maps the current cut-out mode to a name; any of the three named modes leads to DEFAULT being
     * written into the attributes object, and any other mode leaves it unchanged.
     */
    @TargetApi(Build.VERSION_CODES.P)
    protected void handleDisplayCutOut() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        int layoutInDisplayCutoutMode = lp.layoutInDisplayCutoutMode;
        String oldCutoutMode = null;

        switch (layoutInDisplayCutoutMode) {
            case WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT:
                oldCutoutMode = "default";
                break;
            case WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER:
                oldCutoutMode = "never";
                break;
            case WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES:
                oldCutoutMode = "short_edge";
                break;
        }

        if (oldCutoutMode != null) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
    }


    /**
     * Receives the page's file request. The callback is stored first; then the stadium state goes
     * straight to the camera and other states show the camera-or-files sheet. True is returned
     * even when opening fails, so the request counts as handled and the page waits for an answer
     * through mUploadMessages.
     */
    private class FileChooserHandler implements WebContainer.HandleFileChooser{

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean handleFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d("Chooser","handleFileChooser");
            try {
                mUploadMessages = filePathCallback;
                if(SingleInitConfig.instance().checkCurrentStateIsStadium(HomeActivityWrapper.this)){
                    openCamera();
                    Log.d("Chooser","handleFileChooser is Nevada ");
                }else{
                    openImageChooser();
                    Log.d("Chooser","handleFileChooser is Not Nevada ");
                }
            }catch (Exception ex){
                Log.d("Chooser","handleFileChooser exception "+ex.getCause().getStackTrace());
            }

            return true;
        }
    }

    /**
     * Two-option sheet for camera or files. Choosing an option dismisses the sheet, which does not
     * fire the cancel listener. Only backing out or tapping outside cancels, and then the page
     * gets null, which releases its chooser.
     */
    private void openImageChooser() {

        try {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);

            View sheetView = this.getLayoutInflater().inflate(R.layout.gvc_custom_file_chooser, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

            ImageView camera = sheetView.findViewById(R.id.gvc_camera);
            ImageView files = sheetView.findViewById(R.id.gvc_files);

            InstrumentationCallbacks.setOnClickListenerCalled(camera,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mBottomSheetDialog.dismiss();
                        openCamera();
                    } catch (Exception e) {

                    }
                }
            });

            InstrumentationCallbacks.setOnClickListenerCalled(files,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mBottomSheetDialog.dismiss();
                        openGallery();
                    } catch (Exception e) {

                    }
                }
            });


            mBottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUploadMessages();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the camera permissions are granted; a granted CAMERA_FOLDER_REQUEST_CODE
     * result in onRequestPermissionsResult calls this again.
     */
    void openCamera(){
            if(Utility.checkAndRequestCameraPermissions(this)){
                try {
                    File photoFile = createFileName();
                    mCapturedImageURI= Uri.fromFile(photoFile);
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // The camera writes through a FileProvider content URI, and the authority
                        // built from the package name must match a provider declared in the
                        // manifest, or getUriForFile throws. If no camera activity resolves,
                        // nothing starts and the page request stays pending.
                        Uri photoURI = FileProvider.getUriForFile(this,
                                getPackageName() + ".ui.activity.GvcDocUploadFileprovider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        Log.i("upload_doc",getPackageName() + ".ui.activity.GvcDocUploadFileprovider");
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(takePictureIntent, IMAGE_CAPTURE_REQUEST_CODE);
                    }
                }catch (IOException ioex){
                    ioex.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
    }

    /**
     * Picks an image with GET_CONTENT before KitKat and OPEN_DOCUMENT afterwards. The result uses
     * IMAGE_CAPTURE_REQUEST_CODE, so it flows through handleUploadMessages like a camera result.
     * Failures are swallowed.
     */
    void openGallery(){

        try {
            Intent openGallery = new Intent();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                openGallery.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                openGallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
                openGallery.addCategory(Intent.CATEGORY_OPENABLE);
            }
            openGallery.setType("image/*");
            startActivityForResult(Intent.createChooser(openGallery, "Select picture"), IMAGE_CAPTURE_REQUEST_CODE);
        }catch (Exception e){

        }

    }

    /**
     * Names the file "IMG_" plus the current time in milliseconds, and createTempFile adds its own
     * random part and the ".jpg" suffix. If getExternalFilesDir returns null, createTempFile falls
     * back to the system temporary directory.
     */
    private File createFileName() throws IOException {
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Deletes the files in the app's external Pictures directory, where createFileName stores
     * camera photos.
     */
    public void deleteFiles(){
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null) {
            File[] contents = dir.listFiles();
            for (File f : contents) {
                f.delete();
            }
        }
    }

    /**
     * Shows the rating dialog, records the open event and clears the pending-rating flag.
     */
    public static void showRateApp(HomeActivity homeActivity) {
        homeActivity.getHomeFManager().showDialogFragment(new RateTheAppDialogFragment());
        GTMTracker.getInstance(homeActivity).onRateTheAppEvent(GTMTracker.RateTheApp.RateTheAppOpen);
        Prefs.setRateAppPending(homeActivity, false);
    }
    public static void showNevadaRateApp(HomeActivity homeActivity) {
        homeActivity.getHomeFManager().showDialogFragment(new NevadaRateTheAppDialogFragment(homeActivity));
    }

    /**
     * Two-phase idle timer running on the handler of the thread that built it.
     * scheduleIdleTimeoutTask posts the first run after idleTime minus idleWarn; that run shows
     * the warning and posts itself again after idleWarn, and the second run shows the timeout
     * dialog. Example: a 300 s timeout with a 60 s warning shows the warning after 240 s without
     * interaction and the timeout dialog 60 s later. Any user interaction restarts it.
     */
    private class IdleTimeoutTask implements Runnable {
        private Handler idleTimeOutHandler = new Handler();
        private long idleWarn;
        private long idleTime;
        /**
         * Phase marker: false before the warning run and true between warning and timeout.
         * cancelIdleTimeoutTask resets it, and SessionTimeMonitorTask skips its reminder while it
         * is true.
         */
        private boolean warned;
        private boolean isLoggedIn;
        private AlertDialog idleTimeOutWarningDialog;

        IdleTimeoutTask(Context ctx, final WebContainer webContainer) {

            // OK on the warning logs the event and restarts the full countdown.
            idleTimeOutWarningDialog = new AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog)
                    .setCancelable(false).setMessage(LocaleHelper.getString(ctx, R.string.idle_timeout_warn_msg))
                    .setPositiveButton(LocaleHelper.getString(ctx, R.string.env_btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KibanaEventTracker.getInstance().logIdleTimeoutWarning();
                                    scheduleIdleTimeoutTask();
                                    dialog.dismiss();
                                }
                            }).create();
            // OK on the timeout dialog logs the event, marks the session logged out, applies the
            // fast-login expiry rule and sends a LOGOUT event to the page. The dialog is kept in
            // the activity's field, where onResume and onRestart look for it.
            idleTimeOutDialog = new AlertDialog.Builder(HomeActivityWrapper.this, R.style.Theme_AppCompat_Light_Dialog)
                    .setMessage(LocaleHelper.getString(ctx, R.string.idle_timeout_msg))
                    .setCancelable(false).setPositiveButton(LocaleHelper.getString(ctx, R.string.env_btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KibanaEventTracker.getInstance().logIdleTimeout();
                                    dialog.dismiss();
                                    setSessionLoggedOut(true);
                                    // Expire fast login session timeout
                                    checkforTouchId24HoursRule();
                                    webContainer.messageToWeb("{\"eventName\":\"LOGOUT\"}");
                                }
                            }).create();
            setIdleTimeOutDialog(idleTimeOutDialog);
        }

        /**
         * Config values are in seconds and are converted to milliseconds; for example 300 becomes
         * 300000.
         */
        private void setUpdatedDynaconData() {
            idleWarn = TimeUnit.SECONDS.toMillis(AppConfig.instance().
                    getFeaturesConfig().getIdleTimeoutWarnBefore());
            idleTime = TimeUnit.SECONDS.toMillis(AppConfig.instance().
                    getFeaturesConfig().getIdleTimeout());
        }

        @Override
        public void run() {
            // A zero or negative value in either setting cancels the timer instead of running it.
            if (idleWarn <= 0 || idleTime <= 0) {
                cancelIdleTimeoutTask();
            } else {
                if (!warned) {
                    // show warning dialog
                    warned = true;
                    // The session reminder is closed so it does not appear beside the warning.
                    HomeActivityWrapper.this.sessionTimeMonitorTask.dismissDialog();
                    // The warning appears only while logged in, but the timeout run is posted
                    // either way, and it too shows its dialog only when logged in.
                    if (!idleTimeOutWarningDialog.isShowing() && isLoggedIn) {
                        ActivityHelper.showWithCheck(idleTimeOutWarningDialog);
                        ActivityHelper.setDiaButtoncolor(HomeActivityWrapper.this, idleTimeOutWarningDialog, R.color.nj_dilaog_positive_color);
                    }
                    idleTimeOutHandler.postDelayed(this, idleWarn);
                } else {
                    // show timeout dialog
                    warned = false;
                    // Second phase. cancelIdleSessionDialogs marks the user logged out and stops
                    // both timers, so nothing more runs until the next login schedules them.
                    if (idleTimeOutWarningDialog.isShowing()) {
                        ActivityHelper.dismissWithCheck(idleTimeOutWarningDialog);
                    }
                    if (!idleTimeOutDialog.isShowing() && isLoggedIn) {
                        cancelIdleSessionDialogs();
                        ActivityHelper.showWithCheck(idleTimeOutDialog);
                        ActivityHelper.setDiaButtoncolor(HomeActivityWrapper.this, idleTimeOutDialog, R.color.nj_dilaog_positive_color);
                    }
                }
            }
        }

        /**
         * Refreshes the timeouts, drops any posted run and resets the phase, then posts only for a
         * logged-in user with both values positive. A warning at or above the timeout gives a
         * delay of zero or less, which the handler runs at once.
         */
        private void scheduleIdleTimeoutTask() {
            setUpdatedDynaconData();
            cancelIdleTimeoutTask();
            if (idleWarn > 0 && idleTime > 0 && isLoggedIn)
                idleTimeOutHandler.postDelayed(this, (idleTime - idleWarn));
        }

        public boolean isLoggedIn() {
            return isLoggedIn;
        }

        public void setLoggedIn(boolean isLoggedIn) {
            this.isLoggedIn = isLoggedIn;
        }

        /**
         * Resetting warned means the next schedule starts again with the warning phase.
         */
        public void cancelIdleTimeoutTask() {
            warned = false;
            idleTimeOutHandler.removeCallbacks(this);
        }

        public void dismissDialogs() {
            if (idleTimeOutWarningDialog.isShowing()) {
                ActivityHelper.dismissWithCheck(idleTimeOutWarningDialog);
            }
            if (idleTimeOutDialog.isShowing()) {
                ActivityHelper.dismissWithCheck(idleTimeOutDialog);
            }
        }
    }

    /**
     * Periodic session reminder. Each run shows how long the session has lasted and the current
     * clock time, then posts itself again after sessionTime. Example: with an 1800 s setting the
     * first reminder reads "0 h 30 m" and the second "1 h 0 m".
     */
    private class SessionTimeMonitorTask implements Runnable {
        /**
         * Elapsed session time shown in the message. It grows by sessionTime each time a run is
         * posted, so it holds the session age at which that run fires.
         */
        private int SESSION_TIME_IN_MILLISEC = 0;
        private Handler handlerForAppSession = new Handler();
        private final AlertDialog sessionMonitorDialog;
        private long sessionTime;
        private HomeActivity homeActivity;

        public SessionTimeMonitorTask(final HomeActivity context) {
            this.homeActivity = context;
            sessionMonitorDialog = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog)
                    .setPositiveButton(LocaleHelper.getString(context, R.string.env_btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KibanaEventTracker.getInstance().logSessionTimeout();
                                    dialog.dismiss();
                                }
                            }).create();
        }

        @Override
        public void run() {
            // No reminder while the idle warning is active, without an idle task, or when logged
            // out. Returning here also skips the repost, so reminders stop until
            // scheduleSessionTimeoutTask is called again.
            if(idleTimeoutTask == null || idleTimeoutTask.warned
                    || !idleTimeoutTask.isLoggedIn()){
                return;
            }
            // Hours are whole hours and minutes the remainder modulo 60; the clock uses a 12-hour
            // format with an AM/PM marker.
            String infoText = LocaleHelper.getString(homeActivity, R.string.session_time_info_text,
                    new String[]{TimeUnit.MILLISECONDS.toHours(SESSION_TIME_IN_MILLISEC) + " h " +
                            TimeUnit.MILLISECONDS.toMinutes(SESSION_TIME_IN_MILLISEC) % 60 + " m",
                    new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime())});

            sessionMonitorDialog.setMessage(infoText);
            if(!sessionMonitorDialog.isShowing()) {
                ActivityHelper.showWithCheck(sessionMonitorDialog);
                ActivityHelper.setDiaButtoncolor(HomeActivityWrapper.this, sessionMonitorDialog, R.color.nj_dilaog_positive_color);
            }
            rescheduleSessionTimeout();
        }

        /**
         * Called after login: the counter restarts at zero and the first reminder is posted one
         * sessionTime later.
         */
        public void scheduleSessionTimeoutTask() {
            setUpdatedDynaconData();
            SESSION_TIME_IN_MILLISEC = 0;
            rescheduleSessionTimeout();
        }

        private void rescheduleSessionTimeout() {
            // A zero or negative session timeout disables reminders.
            if(sessionTime <= 0){
                return;
            }
            SESSION_TIME_IN_MILLISEC += sessionTime;
            handlerForAppSession.postDelayed(this, sessionTime);
        }

        public void cancelSessionMonitorTask() {
            handlerForAppSession.removeCallbacks(this);
        }

        private void setUpdatedDynaconData() {
            sessionTime = TimeUnit.SECONDS.toMillis(AppConfig.instance().
                    getFeaturesConfig().getSessionTimeout());
        }

        public void dismissDialog() {
            if (sessionMonitorDialog.isShowing()) {
                ActivityHelper.dismissWithCheck(sessionMonitorDialog);
            }
        }
    }

    /**
     * Receiver for the valid-state broadcast. It unregisters itself from the application on any
     * broadcast it gets; then, for "is_valid_State", it marks the first config as received, builds
     * the UI and hides the splash.
     */
    private class IsValidState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BetdroidApplication.instance().unregisterReceiver(isValidState);
            if (intent.getAction().contentEquals("is_valid_State")) {
                BetdroidApplication.instance().isFirstDyna = true;
                initializeUI();
                hideSplashScreen();
            }
        }
    }

    /**
     * Expires fingerprint login only when all four conditions hold: touch ID is enabled,
     * fingerprint login is on, the auto-clear timeout is positive, and the auto-login session has
     * timed out. Fingerprint login is then switched off, the last login time cleared and the
     * don't-show-again option reset.
     */
    private void checkforTouchId24HoursRule(){
        if(AppConfig.instance().getFeaturesConfig().isEnableTouchID() && Prefs.isFingerprintLogin(this) && AppConfig.instance().getFeaturesConfig().getAutoClearCredentialsTimeout() > 0
                && Utility.isAutoLoginSessionTimeOut(this)){
            // Expire the fastlogin status and update lastLoginTime
            Prefs.setFingerprintLogin(this, false);
            Prefs.clearlastLoginTime(this);
            Prefs.dontShowAgainEnabled(this, false);
        }
    }

    /**
     * Sends the advertising ID to the page once the web engine is initialized, if device-ID
     * tracking is enabled in the tracker config.
     */
    private class OnAppLaunchCCBEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().contentEquals("deviceIdEventAction") && AppConfig.instance().getTrackerConfig() != null
                    && AppConfig.instance().getTrackerConfig().isEnableDeviceIdTrackingToGtm() && BetdroidApplication.instance().isWebEngineInitialized()) {
                // The advertising-ID lookup blocks and may not run on the main thread, so it runs
                // on a new thread and only the page message is posted back to the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info templateAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(BetdroidApplication.instance());
                            final Map params = new HashMap();
                            params.put("device_idfa", templateAdInfo.getId());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webContainer.messageToWeb(CCBConstants.getFormattedCCBJson("TRACK_DEVICE_IDFA", params));
                                }
                            });
                            // Set after the message is posted, whether or not the page has handled
                            // it yet; a failed lookup skips it.
                            BetdroidApplication.instance().setDeviceIdSentToWeb(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * At most one logout dialog is shown at a time: a showing one is dismissed before the new one
     * replaces it.
     */
    private void showLogoutDialog(String msg) {
        if (logoutAlertDialog != null && logoutAlertDialog.isShowing()) {
            ActivityHelper.dismissWithCheck(logoutAlertDialog);
        }
        logoutAlertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setMessage(msg)
        .setPositiveButton(LocaleHelper.getString(this, R.string.alert_dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        ActivityHelper.showWithCheck(logoutAlertDialog);
        ActivityHelper.setDiaButtoncolor(this, logoutAlertDialog, R.color.nj_dilaog_positive_color);
    }

    /**
     * Forwards the "open_login_page" extra to the page unchanged as a message; a broadcast without
     * extras throws inside, which is only printed.
     */
    private class OpenLoginPageReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("touch_id_failed")) {
                    Bundle bundle = intent.getExtras();
                    final String open_login_page = bundle.getString("open_login_page");
                    Log.i("touch_id", "Open_login_page_CCB-- " + open_login_page);
                    webContainer.messageToWeb(open_login_page);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot observer added by checkAndStartGeoPrePool. On CCB_INITIALIZED it sends the location
     * helper's JSON to the page and unregisters. If that JSON is not ready yet, it stays
     * registered and tries again on the next CCB_INITIALIZED. It rejects every raw CCB and has no
     * container callback.
     */
    private class OneTimeCCBInitlizeHandler implements WebViewEventListener {

        @Override
        public void messageFromWeb(JSONObject jsonObject) {
            if (!isCCBinitlized(jsonObject)) {
                return;
            }
            if (HomeActivityWrapper.this.locationHelper.getMainJson() == null) {
                return;
            }
            Log.i("showm", HomeActivityWrapper.this.locationHelper.getMainJson().toString());
            HomeActivityWrapper.this.webContainer.messageToWeb(HomeActivityWrapper.this.locationHelper.getMainJson().toString());
            HomeActivityWrapper.this.webContainer.removeObserverCCB(this);
        }

        /**
         * A message without a string "eventName" counts as not initialized.
         */
        private boolean isCCBinitlized(JSONObject jsonObject) {
            try {
                return jsonObject.getString("eventName").equalsIgnoreCase("CCB_INITIALIZED");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public WebViewEventListener.WebContainerCallback getWebContainerCallback() {
            return null;
        }

        @Override
        public boolean isValidCCB(String ccb) {
            return false;
        }

        @Override
        public void setWebContainerCallback(WebViewEventListener.WebContainerCallback callback) {
        }
    }

    public void doPositiveClick() {
        osPrimerHandler.doPositiveClick();
    }

    public void doNegativeClick() {
        osPrimerHandler.doNegativeClick();
    }

    public void setIdleTimeOutDialog(AlertDialog idleTimeOutDialog) {
        this.idleTimeOutDialog = idleTimeOutDialog;

    }

    public AlertDialog getIdleTimeOutDialog() {
        return idleTimeOutDialog;
    }

    /**
     * Splash poll on a new thread: it checks isLobbyLoaded once a second, at most 20 times, then
     * hides the splash on the UI thread whether the lobby loaded or not. An exception also ends in
     * hiding it. Example: a lobby flagged loaded 3.5 s in is seen at the fifth check, about 4 s
     * after the start.
     */
    public void waitTillLobbyLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("Performance", "waitTillLobbyLoad === started");
                    int count = 0;
                    while (count < 20) {
                        if(!webContainer.isLobbyLoaded) {
                            Log.i("single-app","waitTillLobbyLoad-inside-Whileloop");
                            Thread.sleep(1000);
                            count++;
                            Log.e("Performance", "waitTillLobbyLoad=== running, count = "+count+", isLobbyLoaded = "+webContainer.isLobbyLoaded);
                        } else {
                            break;
                        }
                    }
                    Log.e("Performance", "waitTillLobbyLoad === ended");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSplashScreen();
                            Log.i("single-app","waitTillLobbyLoad-hideSplashScreen");
                            Log.e("Performance", "waitTillLobbyLoad === hiding splash screen");
                        }
                    });

                }catch(Exception e){
                    com.dalmenia.betdroid_lib.util.Logger.e(com.dalmenia.betdroid_lib.util.Logger.Type.Exception, Log.getStackTraceString(e));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSplashScreen();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same poll on isInvalidStateLobbyLoaded, but count runs from 0 to 7 inclusive, so there are
     * at most 8 one-second waits.
     */
    public void waitTillLobbyLoadForInvalidState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("Performance", "waitTillLobbyLoad === started");
                    int count = 0;
                    while (count <= 7) {
                        if(!webContainer.isInvalidStateLobbyLoaded) {
                            Log.i("single-app", "isInvalidStateLobbyLoaded-inside-Whileloop");
                            Thread.sleep(1000);
                            count++;
                        } else {
                            break;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSplashScreen();
                            Log.i("single-app", "isInvalidStateLobbyLoaded-hideSplashScreen");
                        }
                    });

                } catch(Exception ex){
                    com.dalmenia.betdroid_lib.util.Logger.e(com.dalmenia.betdroid_lib.util.Logger.Type.Exception, Log.getStackTraceString(ex));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSplashScreen();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Poll for a state switch on isLobbyLoadedStateSwitch with the same 20-second limit; its
     * progress log prints the container's isLobbyLoaded, not the polled flag.
     */
    public void waitTillLobbyLoadForStateSwitch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("Performance", "waitTillLobbyLoadstateswitch === started");
                    int count = 0;
                    while (count < 20) {
                        if(!isLobbyLoadedStateSwitch) {
                            Log.i("single-app","waitTillLobbyLoadForStateSwitch+++++++++++-inside-Whileloop");
                            Thread.sleep(1000);
                            count++;
                            Log.e("Performance", "waitTillLobbyLoadstateswitch=== running, count = "+count+", isLobbyLoaded = "+webContainer.isLobbyLoaded);
                        } else {
                            break;
                        }
                    }
                    Log.e("Performance", "waitTillLobbyLoadstateswitch === ended");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSplashScreen();
                            Log.i("single-app","waitTillLobbyLoadForStateSwitch-hideSplashScreen");
                            Log.e("Performance", "waitTillLobbyLoadstateswitch === hiding splash screen");
                        }
                    });

                }catch(Exception e){
                    com.dalmenia.betdroid_lib.util.Logger.e(com.dalmenia.betdroid_lib.util.Logger.Type.Exception, Log.getStackTraceString(e));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           hideSplashScreen();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * On pause the balance is refreshed for a valid session, unless the vanilla check is enabled
     * and the current URL is blocked. In the stadium state the location service is put to sleep.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(AppConfig.instance().getGeneralConfig().isEnableVanillaCheck()) {
            if (!AppHelper.isVanillaBlocked(webContainer.getWebView().getUrl())) {
                if(Session.instance().isValid()){
                    AppHelper.getInstance().updateUserBalance();
                }
            }
        }else{
            if(Session.instance().isValid()){
                AppHelper.getInstance().updateUserBalance();
            }
        }

        if(SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())){
            if(locationServices != null && locationServices.isLocationRequired())
                locationServices.appSleep();
        }
    }

    /**
     * Reloads the config on a new thread and applies it: the region is updated from the geo data
     * and each config section is copied into AppConfig. The result of the region check is then
     * posted to the application's handler. Both failing outcomes open the country alert screen
     * with the same message and differ only in the tracking call. A null info leaves everything
     * unchanged.
     */
    public void checkForRegionChanges() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                DynaconConfigLoadTask dynaconConfigLoadTask = new DynaconConfigLoadTask(true);

                dynaconConfigLoadTask.doUpdate();

                DynaconConfigInfo info = dynaconConfigLoadTask.getInfo();

                if (info == null)
                    return;

                InitializeManager.getInstance().updateRegion(info.geoLocationData);

                AppConfig.instance().setTrackerConfig(info.trackerConfig);
                AppConfig.instance().setCashierConfig(info.cashierConfig);
                AppConfig.instance().setFeaturesConfig(info.featuresConfig);
                AppConfig.instance().setFeedbackConfig(info.feedbackConfig);
                AppConfig.instance().setGeneralConfig(info.generalConfig);
                AppConfig.instance().setSiblingsConfig(info.siblingsConfig);
                AppConfig.instance().setNoGeoblockConfig(info.noGeoblockConfig);
                AppConfig.instance().setNoMobileSiteButtonConfig(info.noMobileSiteButtonConfig);
                AppConfig.instance().setPortalConfig(info.portalConfig);
                AppConfig.instance().setServicesConfig(info.servicesConfig);
                AppConfig.instance().setSiteCoreConfig(info.siteCoreConfig);
                AppConfig.instance().setSliderGameConfig(info.sliderGameConfig);
                AppConfig.instance().setSensitivePageConfig(info.sensitivePageConfig);
                AppConfig.instance().setSensitiveSliderGameConfig(info.sensitiveSlideGameConfig);
                AppConfig.instance().setForceHeaderConfig(info.forceHeaderConfig);
                AppConfig.instance().setPlayMarketConfig(info.playMarketConfig);
                AppConfig.instance().setCustomChromeTabsConfig(info.customChromeTabsConfig);
                AppConfig.instance().setGeneralConfig(info.generalConfig);

                final int dialogIdToShow = InitializeManager.getDialogAccordingToRegionCheck();

             // NEW_TASK is needed because the activity is started from the application context
             // rather than from an activity.
             BetdroidApplication.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogIdToShow == InitializeManager.REGION_NOT_ALLOWED) {
                            Intent intent = new Intent(BetdroidApplication.instance(), CountryChangeAlertActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("error_message", R.string.error_region_not_allowed);
                            intent.putExtra("error_button_text", R.string.site_re_direction_text);
                            BetdroidApplication.instance().startActivity(intent);
                            Tracker.handleNotAllowedCountryDialog();
                        } else if (dialogIdToShow == InitializeManager.APP_NOT_ALLOWED_IN_COUNTRY) {
                            Intent intent = new Intent(BetdroidApplication.instance(), CountryChangeAlertActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("error_message", R.string.error_region_not_allowed);
                            intent.putExtra("error_button_text", R.string.site_re_direction_text);
                            BetdroidApplication.instance().startActivity(intent);
                            Tracker.handleAppNotAllowedInCountryDialog();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Loads the lobby for the newly chosen state. Outside the stadium state, a user who is neither
     * logged in nor registered gets the base URL with tracking parameters added, and anyone else
     * the base URL alone. The base URL is stored as the lobby URL, while the stadium state loads
     * and stores LANDING_URL. The state-switch poll then hides the splash.
     */
    private void loadLobbyAfterStateSwitchUrl() {
        Log.i("state_switch","loadLobbyAfterStateSwitchUrl");
        Prefs.onStateChanged();
        if(!SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())) {
            if (!Prefs.getIsLoggedIn().equalsIgnoreCase("isLoggedIn") && !Prefs.isRegistrationDone().equalsIgnoreCase("isRegistration")) {
                BWinWebView view = webContainer.getWebView();
                String url = Utility.constructURL(AppUrls.portal().getmWrapperBaseUrl()) + Utility.constructTrackingURL(false);
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(url);
            } else {
                BWinWebView view = webContainer.getWebView();
                String _url = Utility.constructURL(AppUrls.portal().getmWrapperBaseUrl());
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(_url);
            }

            Prefs.setLobbyurl(BetdroidApplication.instance(), AppUrls.portal().getmWrapperBaseUrl());
        } else {
            BWinWebView view = webContainer.getWebView();
            String _url = SingleInitConfig.LANDING_URL;
            InstrumentationCallbacks.loadUrlCalled(view);
            view.loadUrl(_url);
            Prefs.setLobbyurl(BetdroidApplication.instance(), SingleInitConfig.LANDING_URL);
        }
        waitTillLobbyLoadForStateSwitch();
    }

    /**
     * Only creates the receiver; registration happens on the NEVADA_INIT event. After handling one
     * broadcast it unregisters itself, whether the handling succeeded or threw, which is why
     * onDestroy tolerates it being unregistered.
     */
    public void registerLoadLobbyReceiver() {
        loadLobbyUrlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.i("state_switch","loadLobbyUrlReceiver--onReceive");
                    loadLobbyAfterStateSwitchUrl();
                    UiHelper.setStatusBarColor(HomeActivityWrapper.this);
                    UiHelper.setKensisiConfig(HomeActivityWrapper.this);
                    //set Kibana logger url and enable
                    if(AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().getUrl() != Prefs.getKibanaLoggerUrl(HomeActivityWrapper.this)) {
                        Prefs.setKibanaLoggerUrl(HomeActivityWrapper.this, AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().getUrl());
                    }
                    if(AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().isEnabled() != Prefs.isKIbanaLogerEnabled(HomeActivityWrapper.this)){
                        Prefs.setEnableKibanaLogger(HomeActivityWrapper.this, AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().isEnabled());
                    }

                    BetdroidApplication.instance().unregisterReceiver(loadLobbyUrlReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                    BetdroidApplication.instance().unregisterReceiver(loadLobbyUrlReceiver);
                }
            }
        };
    }

    /**
     * Builds the sliding-menu root. The menu slides from the left, touch works across the whole
     * screen, the shadow is 10 dp, the menu scrolls at 0.15 of the content speed and fades by
     * 0.75. This activity listens to all four open and close events, and sliding starts enabled
     * only if the menu is already showing.
     */
    public View initializeContentSingle() {
        SlidingMenuView mSlidingMenuLayout = new SlidingMenuView(this);
        mSlidingMenuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // configure the SlidingMenu
        mSlidingMenuLayout.setMode(SlidingMenu.LEFT);
        mSlidingMenuLayout.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenuLayout.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenuLayout.setShadowWidth(getPixelForDP(10));
        mSlidingMenuLayout.setBehindWidthInPercents();
        mSlidingMenuLayout.setBehindScrollScale(0.15f);
        mSlidingMenuLayout.setFadeDegree(0.75f);
        mSlidingMenuLayout.setContent(R.layout.home_content);
        mSlidingMenuLayout.setMenu(R.layout.app_menu_layout);
        mSlidingMenuLayout.setOnClosedListener(this);
        mSlidingMenuLayout.setOnOpenedListener(this);
        mSlidingMenuLayout.setOnOpenListener(this);
        mSlidingMenuLayout.setOnCloseListener(this);
        mSlidingMenuLayout.setSlidingEnabled(mSlidingMenuLayout.isMenuShowing());
        ActivityHelper.initializeView(this, mSlidingMenuLayout);
        return mSlidingMenuLayout;
    }

    /**
     * Handles a location timeout on the main looper. The page is told the position is not on file
     * with a TimedOut result, and a dialog with the localized timeout title and text is shown.
     */
    public class LocationTimeoutRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nevadaCcbHandler.sendSellBetEvent(new PositionOnFileRequiredResponse(false, PositionOnFileRequiredResult.TimedOut));
                    StringResourcesService stringResourcesService = StringResourcesService
                            .getInstance();
                    UiHelper.showDialog(HomeActivityWrapper.this, stringResourcesService
                                    .getString("GeoLocation.LocationTimeOut"),
                            stringResourcesService.getString("GeoLocation.LocationTimeoutDescription"));
                }
            });

        }
    }

    /**
     * Timers are cancelled so their handlers do not run after destruction, and the receivers
     * registered in onCreate and locationAccessflow are removed. A failure while unregistering is
     * printed, and the rest of that block is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancelIdleTimeoutTask();
        }
        if (sessionTimeMonitorTask != null) {
            sessionTimeMonitorTask.cancelSessionMonitorTask();
        }
        try {
            if (gpsLocationReceiver != null) {
                unregisterReceiver(gpsLocationReceiver);
            }
            try {
                BetdroidApplication.instance().unregisterReceiver(loadLobbyUrlReceiver);
            } catch (IllegalArgumentException e) {
                // not registered: it unregisters itself once it has loaded the lobby
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(openLoginPageReciever);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(nevadaApiExceptionHandlerReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onAppLaunchCCBEventRx);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(novedaLocationServiceStartReceiver);
            unRegisterIpchangeListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unRegisterIpchangeListeners() {
        // With beacons enabled this returns before touching the IP-change receiver.
        if(AppConfig.instance().getFeaturesConfig().isEnableBeacons())return;
        if(BetdroidApplication.instance().ipChangeReciever(this) != null){
            BetdroidApplication.instance().unregisterReceiver(BetdroidApplication.instance().ipChangeReciever(this));
        }
    }

    /**
     * Events act only in the stadium state. POST_LOGIN updates tracking and runs the after-login
     * steps, and FORGOT_PIN and REGISTER go to the page, REGISTER only when the camera permissions
     * are already granted. NEVADA_INIT registers the lobby receiver and starts authentication
     * without a callback, and OPEN_RATE_MYAPP shows the rating dialog.
     */
    @Override
    public void onEventMainThread(NevadaEvent event) {
        Log.d("Event", "evv" + event.toString());
        if(SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())){
        if (event.getType() == NevadaEvent.EventType.POST_LOGIN){
            Tracker.handleLoggedInStateChange(true);
            OnLoggedIn();
        } else if(event.getType() == NevadaEvent.EventType.FORGOT_PIN){
            nevadaCcbHandler.sendForgotPinEvent();
        }
        else if(event.getType() == NevadaEvent.EventType.REGISTER){
            if(Utility.checkAndRequestCameraPermissions(this)) {
                nevadaCcbHandler.sendRegisterEvent();
            }
        }
        else if(event.getType() == NevadaEvent.EventType.NEVADA_INIT){
            BetdroidApplication.instance().registerLoadLobbyReceiver(loadLobbyUrlReceiver);
            startStadiumAuthentication(null);
        }else if(event.getType() == NevadaEvent.EventType.OPEN_RATE_MYAPP){
            HomeActivityWrapper.showNevadaRateApp(HomeActivityWrapper.this);
        }
     }
    }

    /**
     * Starts the network service and the locator API; the callback, which may be null, is passed
     * to initLocatorApi.
     */
    public void startStadiumAuthentication( NetWorkCallBacks netWorkCallBacks){
        ResponseHanlderService instance = ResponseHanlderService.getInstance(this);
        instance.initNetWorkService(true);
        instance.initLocatorApi(netWorkCallBacks);
    }

    /**
     * After a stadium login the page is told, LANDING_URL is loaded, and the location service is
     * informed. The app version is reported when rate-my-app is on. When beacons are enabled, a
     * license is fetched and passed, with the stored login response, to the beacon service; a
     * failed license request is ignored.
     */
    private void OnLoggedIn() {
        nevadaCcbHandler.sendAfterLoginEvent();
        webContainer.loadURL(SingleInitConfig.LANDING_URL);
        ConfigSettings configSettings = SingleInitConfig.instance().getConfigSettings();
        if(locationServices != null && locationServices.isLocationRequired())
            locationServices.playerLogin();
        if(configSettings.isEnableRateMyApp()) {
            onPostLoginForRateMyApp();
        }
        if (configSettings.isMobileServiceAppIsBeaconEnabled()) {
            try {
                NetWorkService.getInstance(this).getGeoComplyLicense(new NetWorkCallBacks() {
                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccessful()) {
                            LicenseResponse requestResponse = (LicenseResponse) response.body();
                            BeaconServiceDroid instance = BeaconServiceDroid.getInstance();
                            instance.setLicenseString(requestResponse.License);
                            instance.playerLogin(SingleInitConfig.getInstance().getPlayerLoginResponse());
                        }
                    }
                    @Override
                    public void onFailure(Object object) {
                    }
                });
            } catch (Exception e) {
                Log.d("Home", e.getMessage());
            }
        }
    }

    /**
     * Sends the app version name under "AppVersion"; both outcomes are ignored.
     */
    private void onPostLoginForRateMyApp() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("AppVersion", ActivityHelper.versionName(this));
            NetWorkService.getInstance(this).PlayerAppVersion_Put(jsonObject, new NetWorkCallBacks() {
                @Override
                public void onSuccess(Response object) {
                }

                @Override
                public void onFailure(Object object) {
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    public void locationHandleAfterPlayerLout() {
        if(locationServices != null )
            locationServices.playerLogout();
    }

    public void addObserversForNevada() {
        nevadaCcbHandler = new NevadaCcbHandler(this);
        webContainer.addObserver(nevadaCcbHandler,true);
    }

    /**
     * Turns the fault broadcast into a relaunch of this activity through navigateToHome, so the
     * fault is handled in onNewIntent.
     */
    public class NevadaApiExceptionHandlerReceiver  extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
          if(intent.hasExtra("ExceptionType")){
              navigateToHome((ApiFaultReason) intent.getSerializableExtra("ExceptionType"));
            }
        }
    }

    /**
     * Starts the location flow on the first broadcast and then unregisters itself, so later
     * broadcasts of the same action are ignored.
     */
    public class NovedaLocationServiceStartReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("lol service","start");

            locationAccessflow();
            LocalBroadcastManager.getInstance(HomeActivityWrapper.this).unregisterReceiver(novedaLocationServiceStartReceiver);
        }
    }

    private void handle(int[] grantResults, String[] permissions) {


    }

    /**
     * Asks Play services whether the current location settings meet a low-power request;
     * setAlwaysShow(true) marks location as required for the resolution dialog. Only
     * RESOLUTION_REQUIRED leads to a prompt, whose answer returns to onActivityResult with
     * NEW_REQUEST_CHECK_SETTINGS; other failure codes are dropped.
     */
    public void enableLocationservice(){

        LocationRequest mLocaRequest = LocationRequest.create();
        mLocaRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocaRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        HomeActivityWrapper.this,
                                        LocationHelper.NEW_REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }
            }
        });

    }


    /**
     * Prepares and starts the location flow. It runs from onDataReceived and from
     * NovedaLocationServiceStartReceiver, and each run rebuilds the dialogs and the GPS receiver.
     * In the stadium state the site-core data is replaced with fixed location texts, so the
     * dialogs have content. Without permission the educational popup comes first; with it,
     * location is used directly.
     */
    private void locationAccessflow() {
        if(SingleInitConfig.instance().checkCurrentStateIsStadium(this)){
            SiteCoreData siteCoreData = new SiteCoreData();
            BetdroidApplication.instance().setSiteCoreData(siteCoreData);
            BetdroidApplication.instance().getSiteCoreData().setPlayStorePopUpContent(new PlayStorePopUpContent(PlayStorePopUpContent.getLocationParametersForNevada()));
        }

        locationDialogInit();
        locationInfoDialogInit();

        try {
            unregisterReceiver(gpsLocationReceiver);
        } catch (IllegalArgumentException e) {
            // none registered yet, or already unregistered at destroy
        }
        // The receiver gets the two location-service dialogs built just above, and the filter
        // listens for location provider changes.
        gpsLocationReceiver = new GpsLocationReceiver(this, newLocationServiceInfoDialog,newLocatServiceDialog);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(Intent.CATEGORY_DEFAULT);
        registerReceiver(gpsLocationReceiver, filter);

        if(!Utility.checkLocationPermission(this)) {
            initLocationPopUpFlow();
        }else {
            consumeLocation();
        }
    }

    /**
     * One-time observer for the page's APP_INITIALIZED event. With a container callback available,
     * it marks the app initialized and handles the launch intent as a deep link unless the
     * attribution tracker already holds one. It then sends the device fingerprint and
     * IS_LOGGED_IN, marks the web engine initialized, broadcasts "deviceIdEventAction" and removes
     * itself. Without a callback it keeps waiting.
     */
    private class OneTimePageLoadHandler  extends WebContainerInterface{

        @Override
        public boolean isValidCCB(String ccb) {
            return false;
        }

        @Override
        public void messageFromWeb(JSONObject jsonObject){
            try {
                if(jsonObject.getString("eventName").equalsIgnoreCase("APP_INITIALIZED")) {
                    if(getWebContainerCallback() != null) {
                        Log.i("showm","OneTimePageLoadHandler");
                        BetdroidApplication.instance().setAppinitilized(true);
                        if(WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer() != null){
                            Log.i("appsflyer_test","homeacitiyonetimepagehandler");
                        }else {
                            HomeActivityWrapper.this.handleIntent();
                        }
                        //appfingerprint
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivityWrapper.this.webContainer.messageToWeb(CCBConstants.deviceFingerPrintInfo("fingerprint", HomeActivityWrapper.this.webContainer.getWebView(), ""));
                                }
                            });
                        }catch (Exception e){}
                        getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson("IS_LOGGED_IN",null));
                        BetdroidApplication.instance().setWebEngineInitialized(true);
                        // Triggers OnAppLaunchCCBEventReceiver, whose isWebEngineInitialized check
                        // passes because the flag was set just above.
                        LocalBroadcastManager.getInstance(HomeActivityWrapper.this).sendBroadcast(new Intent("deviceIdEventAction"));
                        HomeActivityWrapper.this.webContainer.removeObserver(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLobbyLoadedStateSwitch(boolean isLobbyLoadedStateSwitch) {
        this.isLobbyLoadedStateSwitch = isLobbyLoadedStateSwitch;
    }

}
