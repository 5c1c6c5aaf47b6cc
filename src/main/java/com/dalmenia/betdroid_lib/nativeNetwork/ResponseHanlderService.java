/*
 * Drives the app's startup handshake and its cashier and entry requests on top of NetWorkService,
 * turning raw responses into stored state, dialogs and screen launches. Startup is a chain of
 * callbacks: the locator response is stored and the service is rebuilt in non-locator mode, then
 * app init checks the support status, the session cookie is saved, app authentication runs, string
 * resources are loaded, and the config call finally hands its answer to the caller's callback. One
 * shared instance keeps the last non-null Activity in a static field. getInstance with an Activity
 * and then initNetWorkService must run before any request, since the request methods go through
 * netWorkService. Results land in SingleInitConfig, Prefs and the application object, or in
 * instance fields that the blocking getters fill through a CountDownLatch.
 */
package com.dalmenia.betdroid_lib.nativeNetwork;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.data.DataPreloader;
import com.dalmenia.betdroid_lib.environments.EnvironmentManager;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.cashier.SightlineEnrollFundAccountStatus;
import com.dalmenia.betdroid_lib.nativeNetwork.model.AccountInfo;
import com.dalmenia.betdroid_lib.nativeNetwork.model.BankAccount;
import com.dalmenia.betdroid_lib.nativeNetwork.model.CreateSportsBetReq;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetActiveEntries;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetDepositWithDrawInfo;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetEntryDetails;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetStandingsList;
import com.dalmenia.betdroid_lib.nativeNetwork.model.PXPRedirectDataReq;
import com.dalmenia.betdroid_lib.nativeNetwork.model.PXPRedirectDataResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.model.PXPTptcStatusResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.model.TptcTransStatus;
import com.dalmenia.betdroid_lib.nativeNetwork.model.VIPPreferredDepositReq;
import com.dalmenia.betdroid_lib.nativeNetwork.request.AppAuthReq;
import com.dalmenia.betdroid_lib.nativeNetwork.request.AppInitReq;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppAuthResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppInitResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.GetVIPPreferredInfoBaseResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.LocatorApiResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.ui.NevadaPaymentActivity;
import com.dalmenia.betdroid_lib.tracking.Tracker;
import com.dalmenia.betdroid_lib.ui.ActivityHelper;
import com.dalmenia.betdroid_lib.util.DownloadNewVersion;
import com.dalmenia.betdroid_lib.util.SystemHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as a facade whose methods each wrap one NetWorkService call in an anonymous callback. The
 * class's own NetWorkCallBacks methods only log or do nothing.
 */
public class ResponseHanlderService<T> implements NetWorkCallBacks<T> {

    /**
     * Holds the first bank account from the last successful getVIPPreferredInfo answer, or null
     * when that list was empty.
     */
    private BankAccount selectedVipBankDetail;
    /**
     * Written by the GetEntryDetails callback and returned by that getter. It is reset to null at
     * the start of each call, so a failed call returns null rather than an older entry.
     */
    private GetEntryDetails entryDetails;
    /**
     * Set from the boolean body of CheckForOnlineFirstDeposit. It stays false until a successful
     * answer arrives.
     */
    private boolean isFirstTimeDeposit;
    /**
     * Same pattern as entryDetails, for GetActiveEntries.
     */
    GetActiveEntries getActiveEntries;
    /**
     * Created lazily by the first getInstance call and shared by every later caller.
     */
    private static ResponseHanlderService mInstance = null;
    private NetWorkService<T> netWorkService;
    /**
     * Static, so it is shared across all callers. It is used for dialogs, intents, NetWorkService
     * creation and local broadcasts, and it keeps the most recent non-null Activity passed to
     * getInstance.
     */
    private static Activity activity;
    /**
     * Result slot for getPXPTptcStatus. It is cleared before each request and filled by the
     * callback.
     */
    PXPTptcStatusResponse pxpTptcStatusResponse = null;

    /**
     * Passing null returns the shared instance without replacing the stored Activity. A caller
     * without an Activity can therefore reuse the one set earlier.
     */
    public static ResponseHanlderService getInstance(Activity currentActivity) {
        if (mInstance == null) {
            mInstance = new ResponseHanlderService();
        }
        if (currentActivity != null) {
            activity = currentActivity;
        }
        return mInstance;
    }

    /**
     * Replaces the service outright. The flag is true only for the first locator request, and
     * initLocatorApi sets it back to false before app init.
     */
    public void initNetWorkService(boolean isLocator) {
        this.netWorkService = NetWorkService.getNewInstance(activity, isLocator);
    }

    /**
     * First link of the startup chain. On a 2xx answer it stores the locator response, rebuilds
     * the service with isLocator false and continues with appInit using the caller's callback. A
     * non-2xx answer is passed to the caller's onSuccess, not onFailure, so callers must check
     * isSuccessful themselves.
     */
    public void initLocatorApi(final NetWorkCallBacks netWorkCallBacks) {
        netWorkService.initLocatorApi(new NetWorkCallBacks<T>() {
            public void onSuccess(Response<T> response) {
                if (response.isSuccessful()) {
                    Log.i("nevada@@", "locator_api-" + response.body());
                    // The body is cast without a check, so the service must have been built to
                    // parse this endpoint into LocatorApiResponse.
                    LocatorApiResponse locatorApiResponse = (LocatorApiResponse) response.body();
                    SingleInitConfig.instance().setLocatorApiResponse(locatorApiResponse);
                    // Must come before appInit, because appInit and every later step use the
                    // rebuilt service.
                    initNetWorkService(false);
                    appInit(netWorkCallBacks);

                } else {
                    if (netWorkCallBacks != null) {
                        netWorkCallBacks.onSuccess(response);
                    }
                }
            }

            public void onFailure(Object object) {
                Log.e("error", object.toString());
                if (netWorkCallBacks != null) {
                    netWorkCallBacks.onFailure(object);
                }
            }
        });
    }

    public void listCountrySubdivs() {
    }

    /**
     * Precondition: a locator response must already be stored in SingleInitConfig. Without one, no
     * request is built, nothing is sent and the caller's callback is never invoked.
     */
    public void appInit(final NetWorkCallBacks netWorkCallBacks) {
        AppInitReq appInitReq = null;
        LocatorApiResponse locatorApiResponse = SingleInitConfig.getInstance().getLocatorApiResponse();
        if (locatorApiResponse != null) {
            appInitReq = new AppInitReq();
            appInitReq.setInstallID(Prefs.getNewInstallID(BetdroidApplication.instance()));
            appInitReq.setAppPlatform("Android");
            String environmentName = EnvironmentManager.getCurrentConfig(BetdroidApplication.instance()).getEnvironmentConfig().getName();
            // Environments other than Prod report the version from the stadium-state config. Prod
            // reports the version returned by the locator API. The comparison ignores case, so
            // "prod" also counts as Prod.
            if (!environmentName.equalsIgnoreCase("Prod")) {
                appInitReq.setAppVer(SingleInitConfig.getInstance().getFinalStadiumStateConfig().getVersion());
            } else {
                appInitReq.setAppVer(locatorApiResponse.getAppVersion());
            }
            appInitReq.setOsName("Android");
            appInitReq.setOsNameLong(ActivityHelper.getOSDetails());
            // The major version field carries the app's targetSdkVersion, not the device's OS
            // version.
            appInitReq.setOsMajorVer(activity.getApplicationInfo().targetSdkVersion);
            // ApplicationInfo.minSdkVersion exists only from API 24, so on older devices the minor
            // version is left unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appInitReq.setOsMinorVer(activity.getApplicationInfo().minSdkVersion);
            }
            // Built as MODEL-MANUFACTURER-memory, for example a model "X1" from maker "Acme"
            // yields "X1-Acme-" followed by the humanized memory size.
            appInitReq.setDeviceModel(android.os.Build.MODEL + "-" + Build.MANUFACTURER + "-" + SystemHelper.getMemorySizeHumanizedAbove16());
        }
        if (appInitReq != null) {
            Gson gson = new Gson();
            // The Gson round trip turns the request object into a JsonObject tree keyed by its
            // serialized field names, which is the form the service methods take.
            JsonObject jsonObject = gson.fromJson(gson.toJson(appInitReq), JsonObject.class);
            netWorkService.appInit(jsonObject, new NetWorkCallBacks() {
                public void onSuccess(Response response) {
                    if (response.isSuccessful() && response.body() != null) {
                        AppInitResponse appInitResponse = (AppInitResponse) response.body();
                        SingleInitConfig.instance().setAppInitResponse(appInitResponse);
                        if (appInitResponse != null) {
                            // The server may hand out a new install ID. It is saved so the next
                            // appInit sends it.
                            Prefs.setNewInstallID(BetdroidApplication.instance(), appInitResponse.getNewInstallID());
                        }
                        // Four outcomes: Unsupported shows an error dialog and stops the chain;
                        // UpdAvail shows the optional-update dialog and still continues; UpdReq
                        // shows the required-update dialog and stops; any other value, including
                        // null, continues. On the two stopping paths the caller's callback is
                        // never invoked.
                        if (appInitResponse.getAppSupportStatus() != null && appInitResponse.getAppSupportStatus().equalsIgnoreCase(AppSupportStatus.Unsupported.name())) {
                            UiHelper.showDialog(ResponseHanlderService.activity, "Error", "This application version is not supported.");
                        } else if (appInitResponse.getAppSupportStatus() != null && appInitResponse.getAppSupportStatus().equalsIgnoreCase(AppSupportStatus.UpdAvail.name())) {
                            showInstallOptionalUpdate();
                            storeCookieAndAppAuthenticateCall(response, netWorkCallBacks);
                        } else if (appInitResponse.getAppSupportStatus() != null && appInitResponse.getAppSupportStatus().equalsIgnoreCase(AppSupportStatus.UpdReq.name())) {
                            showInstallRequiredUpdate();
                        } else {
                            storeCookieAndAppAuthenticateCall(response, netWorkCallBacks);
                        }
                    } else {
                        // A non-2xx answer or an empty body is passed on as onSuccess, so the
                        // caller decides what a failed init means.
                        if (netWorkCallBacks != null) {
                            netWorkCallBacks.onSuccess(response);
                        }
                    }

                }

                public void onFailure(Object object) {
                    if (netWorkCallBacks != null) {
                        netWorkCallBacks.onFailure(object);
                    }
                }
            });

        }
    }

    /**
     * Takes the value of the first Set-Cookie header that mentions ASP.NET_SessionId. For
     * "ASP.NET_SessionId=abc123; path=/" the split on "=" gives element 1 "abc123; path", and the
     * split on ";" leaves "abc123". Authentication runs next whether or not such a cookie was
     * found.
     */
    private void storeCookieAndAppAuthenticateCall(Response response, NetWorkCallBacks netWorkCallBacks) {
        Log.i("nevada@@", "app_init-" + response.body());
        if (response.headers().get("set-cookie") != null) {
            for (String cookie : response.headers().values("set-cookie")) {
                if (cookie.contains("ASP.NET_SessionId")) {
                    String nvSessionID = cookie.trim().split("=")[1].trim().split(";")[0];
                    BetdroidApplication.instance().setNvSessionId(nvSessionID);
                    // Only the first matching cookie is used, even if the server sends several.
                    break;
                }
            }
        }
        appAuthenticateCall(netWorkCallBacks);
    }


    /**
     * Sends the hash key from NevadaCons as the challenge response. On a 2xx answer it stores the
     * auth response and moves on to string resources. Otherwise the answer goes to the caller as
     * in the earlier steps.
     */
    private void appAuthenticateCall(final NetWorkCallBacks netWorkCallBacks) {
        String hashKey = NevadaCons.getFinalHashKey();
        AppAuthReq appAuthReq = new AppAuthReq();
        appAuthReq.setChallengeResp(hashKey);
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(gson.toJson(appAuthReq), JsonObject.class);
        netWorkService.appAuthenticate(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                Log.i("nevada@@", "app_authenticate-" + response.body());
                if (response.isSuccessful()) {
                    AppAuthResponse appAuthResponse = (AppAuthResponse) response.body();
                    SingleInitConfig.instance().setAppAuthResponse(appAuthResponse);
                    getStringResoures(netWorkCallBacks);
                } else {
                    if (netWorkCallBacks != null) {
                        netWorkCallBacks.onSuccess(response);
                    }
                }
            }

            public void onFailure(Object object) {
                if (netWorkCallBacks != null) {
                    netWorkCallBacks.onFailure(object);
                }
            }
        });
    }

    /**
     * On a 2xx answer it stores the options in SingleInitConfig, tags them as a deposit and opens
     * NevadaPaymentActivity from the stored Activity.
     */
    public void getDepositOptions() {
        netWorkService.getDepositOptions(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    GetDepositWithDrawInfo info = (GetDepositWithDrawInfo) response.body();
                    SingleInitConfig.instance().setDepositInfo(info);
                    info.setTransactionType(GetDepositWithDrawInfo.TransactionType.Deposit);
                    Log.i("nevada@@", "getDepositOptions-" + response.body());

                    // The payment screen is started only after the info is stored, so it can read
                    // it from SingleInitConfig.
                    Intent intent = new Intent(activity, NevadaPaymentActivity.class);
                    activity.startActivity(intent);

                }

            }

            public void onFailure(Object object) {

            }
        });
    }

    /**
     * Any answer, 2xx or not, goes straight to payPalDepositRedirect. The response itself is not
     * read.
     */
    public void getSightlineDepositInfo() {
        netWorkService.getSightlineDepositInfo(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                payPalDepositRedirect();
            }

            public void onFailure(Object object) {

            }
        });
    }

    /**
     * Wraps the TptcId in a JSON body. A non-2xx answer is turned into onFailure with the Response
     * object as its argument, so the callback must be non-null and must handle both a Response and
     * whatever the service passes on a transport failure.
     */
    public void sightlinePostEnrollmentFunding(String tptcId, final NetWorkCallBacks netWorkCallBacks) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("TptcId", tptcId);
        netWorkService.sightlinePostEnrollmentFunding(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    netWorkCallBacks.onSuccess(response);
                } else {
                    netWorkCallBacks.onFailure(response);
                }
            }

            public void onFailure(Object object) {
                netWorkCallBacks.onFailure(object);
            }
        });
    }

    /**
     * Mirrors getDepositOptions, but tags the info as a withdrawal. It goes into the same
     * SingleInitConfig slot, so whichever call answers last decides what the payment screen shows.
     */
    public void getWithdrawalOptions() {
        netWorkService.getWithdrawalOptions(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    GetDepositWithDrawInfo info = (GetDepositWithDrawInfo) response.body();
                    info.setTransactionType(GetDepositWithDrawInfo.TransactionType.Withdrawal);
                    SingleInitConfig.instance().setDepositInfo(info);
                    Intent intent = new Intent(activity, NevadaPaymentActivity.class);
                    activity.startActivity(intent);
                }

            }

            public void onFailure(Object object) {

            }
        });
    }

    public void CheckForOnlineFirstDeposit() {
        netWorkService.CheckForOnlineFirstDeposit(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    // The body is cast to boolean and unboxed, so the service must parse this
                    // endpoint to a Boolean.
                    isFirstTimeDeposit = (boolean) response.body();
                }

            }

            public void onFailure(Object object) {

            }
        });
    }

    /**
     * Replaces the stored selection on each 2xx answer. The log before the assignment therefore
     * shows the previous selection, not the new one.
     */
    public void getVIPPreferredInfo() {
        Log.i("nevada@@", "getVIPPreferredInfo-start");
        netWorkService.getVIPPreferredInfo(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    GetVIPPreferredInfoBaseResponse getVIPPreferredInfoBaseResponse = (GetVIPPreferredInfoBaseResponse) response.body();

                    if (selectedVipBankDetail != null) {
                        Log.i("nevada@@", "selected_bank_detail-" + selectedVipBankDetail.getCheckBankName());
                    }

                    // An empty account list clears the selection to null rather than keeping the
                    // old one.
                    selectedVipBankDetail = getVIPPreferredInfoBaseResponse.getBankAccounts().isEmpty() ? null : getVIPPreferredInfoBaseResponse.getBankAccounts().get(0);

                }

            }

            public void onFailure(Object object) {
                Log.i("nevada@@", "getVIPPreferredInfo-fail");

            }
        });
    }

    public void enrollVIPPreferred() {
        JsonObject jsonObject = new JsonObject();
        netWorkService.enrollVIPPreferred(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
            }

            public void onFailure(Object object) {


            }
        }, jsonObject);
    }

    /**
     * Does nothing for a null account. Otherwise it copies the account's fields into an
     * AccountInfo, sets the amount to 1.00 and posts the request. The outcome is only logged.
     */
    public void vIPPreferredDeposit(BankAccount account) {
        if (account != null) {
            VIPPreferredDepositReq vipPreferredDepositReq = new VIPPreferredDepositReq();
            vipPreferredDepositReq.setAmount(1.00);
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setVIPPreferredAccountNumber(account.getVIPPreferredAccountNumber());
            accountInfo.setAvailableAmount(account.getAvailableAmount());
            accountInfo.setCheckBankName(account.getCheckBankName());
            accountInfo.setCheckAccountNumber(account.getCheckAccountNumber());
            accountInfo.setCheckRoutingNumber(account.getCheckRoutingNumber());
            accountInfo.setRequestTimeout(account.getRequestTimeout());
            accountInfo.setUserId(account.getUserId());
            vipPreferredDepositReq.setAccountInfo(accountInfo);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(gson.toJson(vipPreferredDepositReq), JsonObject.class);
            Log.i("nevada@@", "vIPPreferredDeposit-start");
            netWorkService.vIPPreferredDeposit(new NetWorkCallBacks() {
                public void onSuccess(Response response) {
                    if (response.isSuccessful()) {
                        Log.i("nevada@@", "vIPPreferredDeposit-" + response.body());
                    }
                }

                public void onFailure(Object object) {
                    Log.i("nevada@@", "vIPPreferredDeposit-" + object.toString());
                }
            }, jsonObject);
        }
    }

    /**
     * Builds the same request body as vIPPreferredDeposit, including the 1.00 amount, but posts it
     * to the withdraw endpoint.
     */
    public void vIPPreferredWithdraw(BankAccount account) {
        if (account != null) {
            VIPPreferredDepositReq vipPreferredDepositReq = new VIPPreferredDepositReq();
            vipPreferredDepositReq.setAmount(1.00);

            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setVIPPreferredAccountNumber(account.getVIPPreferredAccountNumber());
            accountInfo.setAvailableAmount(account.getAvailableAmount());
            accountInfo.setCheckBankName(account.getCheckBankName());
            accountInfo.setCheckAccountNumber(account.getCheckAccountNumber());
            accountInfo.setCheckRoutingNumber(account.getCheckRoutingNumber());
            accountInfo.setRequestTimeout(account.getRequestTimeout());
            accountInfo.setUserId(account.getUserId());
            vipPreferredDepositReq.setAccountInfo(accountInfo);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(gson.toJson(vipPreferredDepositReq), JsonObject.class);
            Log.i("nevada@@", "vIPPreferredWithdraw-start");
            netWorkService.vIPPreferredWithdraw(new NetWorkCallBacks() {
                public void onSuccess(Response response) {
                    if (response.isSuccessful()) {
                        Log.i("nevada@@", "vIPPreferredWithdraw-" + response.body());
                    }
                }

                public void onFailure(Object object) {
                    Log.i("nevada@@", "vIPPreferredWithdraw-" + object.toString());
                }
            }, jsonObject);
        }
    }


    /**
     * Last link of the startup chain. It forwards both outcomes unchanged when a callback is
     * given.
     */
    public void getConfig(final NetWorkCallBacks netWorkCallBacks) {
        netWorkService.getConfig(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (netWorkCallBacks != null) {
                    netWorkCallBacks.onSuccess(response);
                }
            }

            public void onFailure(Object object) {
                if (netWorkCallBacks != null) {
                    netWorkCallBacks.onFailure(object);
                }
            }
        });
    }

    /**
     * A null callback marks a run with no caller waiting. In that case a successful answer also
     * starts the data preload (unless a state switch is in progress) and notifies the application
     * of the state switch. Language and culture are fixed to English and en-US, and the
     * environment name comes from the stadium-state config.
     */
    public void getStringResoures(final NetWorkCallBacks netWorkCallBacks) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Environment", SingleInitConfig.getInstance().getFinalStadiumStateConfig().getEnv());
        jsonObject.addProperty("Language", "en");
        jsonObject.addProperty("Culture", "en-US");
        netWorkService.getStringResources(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                Log.i("nevada@@", "getStringResoures-" + response.body());
                if (response.isSuccessful()) {

                    if (netWorkCallBacks == null && !BetdroidApplication.instance().isStateSwitch) {
                        DataPreloader.getInstance(activity).startPreloadFirstData();
                    }

                    Gson gson = new Gson();
                    Type typeOfHashMap = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    // The body's toString is parsed back as JSON into a flat String-to-String map,
                    // so the server must return an object whose values are all strings.
                    HashMap<String, String> stringResourcesMap = (HashMap<String, String>) gson.fromJson(response.body().toString(), typeOfHashMap);

                    // The map must be in place before the next line reads LandingUrl from it.
                    StringResourcesService.getInstance().setStringResourcesMapFromServer(stringResourcesMap);
                    // Fills the {0} placeholder with the session ID taken from the cookie step.
                    // For example, a resource "lobby/{0}" and session "abc123" give
                    // "lobby/abc123". A session ID must have been stored before this runs.
                    SingleInitConfig.LANDING_URL = StringResourcesService.getInstance().getString("LandingUrl").replace("{0}", BetdroidApplication.instance().getNvSessionId());
                    Prefs.setLobbyurl(BetdroidApplication.instance(), SingleInitConfig.LANDING_URL);
                    // Sent only after the landing URL is stored, so local receivers of this action
                    // see the final URL.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("NEVADA_LOCATION_SERVICE_START"));
                    if(netWorkCallBacks == null){
                        BetdroidApplication.instance().notifyStateSwitch();
                    }
                    // The chain continues with the same, possibly null, callback.
                    getConfig(netWorkCallBacks);
                } else {
                    if (netWorkCallBacks != null) {
                        netWorkCallBacks.onSuccess(response);
                    }
                }

            }

            public void onFailure(Object object) {
                if (netWorkCallBacks != null) {
                    netWorkCallBacks.onFailure(object);
                }
            }
        });
    }

    /**
     * Hands the raw user name and password to the service together with the caller's callback.
     */
    public void doLogin(String userName, String password, NetWorkCallBacks netWorkCallBacks) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserName", userName);
        jsonObject.addProperty("Password", password);
        netWorkService.doLogin(userName, password, netWorkCallBacks);
    }

    /**
     * Blocking wrapper: off the main thread it waits for the answer and returns the status, or
     * null on failure or a non-2xx answer.
     */
    public PXPTptcStatusResponse getPXPTptcStatus(long transactionID) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("TptcId", transactionID);
        final CountDownLatch answered = new CountDownLatch(1);
        // Cleared before sending so that a failed request cannot return a previous call's status.
        pxpTptcStatusResponse = null;
        netWorkService.getPXPTptcStatus(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    pxpTptcStatusResponse = (PXPTptcStatusResponse) response.body();
                    if (pxpTptcStatusResponse != null) {
                        // Default text, kept for any status other than Completed or Fail.
                        String message = "Payment is being proccessed. please wait";
                        String status = pxpTptcStatusResponse.getISOFriendlyMessage();
                        // Only fill in a message when the server did not send one
                        if (status == null || status != null && status.isEmpty()) {
                            // For example, an empty friendly message with a status that maps to
                            // Completed leaves the completion text in the response.
                            TptcTransStatus transStatus = TptcTransStatus.getStatusEnuum(pxpTptcStatusResponse.getStatus());
                            switch (transStatus) {
                                case Completed:
                                    message = "Your Payment has been processed. The funds will be deposited into your account shortly";
                                    break;
                                case Fail:
                                    message = "Sorry,there was an error when processing your request. Please try again!";
                                    break;
                            }

                            pxpTptcStatusResponse.setISOFriendlyMessage(message);
                        }
                    }
                }
                // Counted down on every success answer, 2xx or not, so the waiting thread is
                // always released.
                answered.countDown();
            }

            public void onFailure(Object object) {
                answered.countDown();
            }
        });
        awaitAnswer(answered);
        return pxpTptcStatusResponse;
    }


    /**
     * Fetches the info and only logs the outcome.
     */
    public void getSightlineInfo() {
        netWorkService.getSightlineInfo(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    Log.i("nevada@@", "getSightlineInfo-" + response.body());
                }

            }

            public void onFailure(Object object) {
                Log.i("nevada@@", "getSightlineInfo-" + object.toString());

            }
        });
    }

    /**
     * On a 2xx answer with EnrollFundStatus "OK", ignoring case, it passes the caller a pair of
     * the enroll URL from string resources and a form body built from FormFields. When FormFields
     * is absent the body is an empty string. Any other status shows an error dialog chosen by
     * status, and the caller is not called.
     */
    public void sightlinePreEnrollmentFunding(final NetWorkCallBacks<Pair<String, String>> netWorkCallBacks) {
        netWorkService.sightlinePreEnrollmentFunding(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    ArrayList<Pair<String, String>> pairArrayList = new ArrayList<>();
                    JsonObject jsonObject = (JsonObject) response.body();
                    String statusText = jsonObject.get("EnrollFundStatus").getAsString();
                    if (statusText != null && statusText.equalsIgnoreCase("OK") ) {
                        String params = "";
                        if (jsonObject.has("FormFields")) {
                            JsonObject formFields = null;
                            if (jsonObject.has("FormFields")) {
                                formFields = (JsonObject) jsonObject.get("FormFields");
                            }
                            Set<Map.Entry<String, JsonElement>> entries = formFields.entrySet();
                            try {
                                // Build a URL-encoded form body from the returned form fields
                                for (Map.Entry<String, JsonElement> entry : entries) {
                                    // Each key and value has its quotes stripped, the value is
                                    // URL-encoded and "+" becomes "%20". For example, Name "Ann
                                    // Lee" and Id 7 give "Name=Ann%20Lee&Id=7&", and the next line
                                    // appends "ReturnURL=plee%3A%2F%2Fdone".
                                    params = params + entry.getKey().replace("\"", "") + "=" + URLEncoder.encode(formFields.get(entry.getKey()).toString().replace("\"", ""), "UTF-8").replace("+", "%20") + "&";
                                }
                                params = params + "ReturnURL=" + URLEncoder.encode("plee://done", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        Pair<String, String> pair = new Pair<>(StringResourcesService.stringResourcesMap.get("SightlineEnrollUrl"), params);
                        // Wrapped in Response.success so the caller receives it through the same
                        // Response-based callback type.
                        netWorkCallBacks.onSuccess(Response.success(pair));

                    } else {
                        // Maps the status text to an enum value, and each case picks the dialog
                        // text from the string resources loaded at startup.
                        SightlineEnrollFundAccountStatus sightlineEnrollFundAccountStatus = SightlineEnrollFundAccountStatus.getFromKey(statusText);
                        switch (sightlineEnrollFundAccountStatus){
                            case Unknown:
                                UiHelper.showDialog(activity, "Play+ Error", StringResourcesService.stringResourcesMap.get("Sightline.ErrorText"));
                                break;
                            case Currency:
                                UiHelper.showDialog(activity, "Play+ Error", StringResourcesService.stringResourcesMap.get("Sightline.IneligibleCurrencyText"));
                                break;
                            case UsResident:
                                UiHelper.showDialog(activity, "Play+ Error", StringResourcesService.stringResourcesMap.get("Sightline.IneligibleCountryText"));
                                break;
                            case MissingEmailAddress:
                                // Joins two resource strings with a blank line between them.
                                UiHelper.showDialog(activity, "Play+ Error", StringResourcesService.stringResourcesMap.get("Sightline.MissingEmailText") + "\n\n" + StringResourcesService.stringResourcesMap.get("Sightline.GoToContactInfoText2"));
                                break;
                            case MissingVerifiedEmailAddress:
                                UiHelper.showDialog(activity, "Play+ Error", StringResourcesService.stringResourcesMap.get("Sightline.MissingVerifiedEmailText") + "\n\n" + StringResourcesService.stringResourcesMap.get("Sightline.GoToContactInfoText2"));
                                break;
                            default:
                                UiHelper.showDialog(activity, "Play+ Error", StringResourcesService.stringResourcesMap.get("Sightline.MissingAcctInfoText"));
                                break;
                        }

                    }

                }

            }

            public void onFailure(Object object) {
                Log.i("nevada@@", "sightlinePreEnrollmentFunding-" + object.toString());

            }
        });
    }

    /**
     * Posts an empty JSON body and only logs the outcome.
     */
    public void payPalDeposit() {
        JsonObject jsonObject = new JsonObject();
        netWorkService.payPalDeposit(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    Log.i("nevada@@", "payPalDeposit-" + response.body());
                }

            }

            public void onFailure(Object object) {
                Log.i("nevada@@", "payPalDeposit-" + object.toString());

            }
        });
    }

    /**
     * Posts an empty JSON body to the withdraw endpoint and only logs the outcome.
     */
    public void paypalWithdraw() {
        JsonObject jsonObject = new JsonObject();
        netWorkService.paypalWithdraw(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    Log.i("nevada@@", "paypalWithdraw-" + response.body());
                }

            }

            public void onFailure(Object object) {
                Log.i("nevada@@", "paypalWithdraw-" + object.toString());

            }
        });
    }

    /**
     * Requests redirect data for a fixed amount of 2.0. On a 2xx answer it opens
     * NevadaWebViewActivity with the redirect URL and value as extras.
     */
    public void payPalDepositRedirect() {
        Gson gson = new Gson();
        PXPRedirectDataReq pxpRedirectDataReq = new PXPRedirectDataReq();
        pxpRedirectDataReq.setDepositAmount(2.0);
        JsonObject jsonObject = gson.fromJson(gson.toJson(pxpRedirectDataReq), JsonObject.class);
        netWorkService.payPalDepositRedirect(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    PXPRedirectDataResponse pxpRedirectDataResponse = (PXPRedirectDataResponse) response.body();
                    String redirectUrl = pxpRedirectDataResponse.getRedirectUrl();
                    String redirectValue = pxpRedirectDataResponse.getRedirectValue();
                    // Uses the application context rather than the stored Activity.
                    Intent intent = new Intent(BetdroidApplication.instance(), NevadaWebViewActivity.class);
                    intent.putExtra("cashisr_url", redirectUrl);
                    intent.putExtra("RedirectValue", redirectValue);
                    // Starting an Activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BetdroidApplication.instance().startActivity(intent);
                }

            }

            public void onFailure(Object object) {

            }
        });
    }

    /**
     * Blocking wrapper with the same latch pattern as getPXPTptcStatus. It returns null on failure
     * or on a non-2xx answer.
     */
    public GetActiveEntries GetActiveEntries() {
        final CountDownLatch answered = new CountDownLatch(1);
        getActiveEntries = null;
        netWorkService.GetActiveEntries(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    getActiveEntries = (GetActiveEntries) response.body();
                }
                answered.countDown();
            }

            public void onFailure(Object object) {
                getActiveEntries = null;
                answered.countDown();
            }
        });
        awaitAnswer(answered);
        return getActiveEntries;
    }

    /**
     * Sends the ticket number as EntryId and the page number as Leg.
     */
    public void GetSportsPlaySlip(int ticketNumber, int pageNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("EntryId", ticketNumber);
        jsonObject.addProperty("Leg", pageNumber);
        netWorkService.GetSportsPlaySlip(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
            }

            public void onFailure(Object object) {
            }
        });
    }

    /**
     * Blocking wrapper. After a 2xx answer it also fires the standings request. The latch is
     * released without waiting for the standings to answer.
     */
    public GetEntryDetails GetEntryDetails(int ticketNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("EntryId", ticketNumber);
        final CountDownLatch answered = new CountDownLatch(1);
        entryDetails = null;
        netWorkService.GetEntryDetails(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    entryDetails = (GetEntryDetails) response.body();
                    GetStandingsList();

                }
                answered.countDown();
            }

            @Override
            public void onFailure(Object object) {
                answered.countDown();
            }

        });
        awaitAnswer(answered);
        return entryDetails;
    }

    /**
     * The answers come on the main thread: a caller on another thread waits here for this call's answer. On the
     * main thread the getter returns at once and its field is filled when the answer comes.
     */
    private static void awaitAnswer(CountDownLatch answered) {
        // Threads with no Looper get null from myLooper, which differs from the main looper, so
        // they wait as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                answered.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can see it. The getter then returns
                // whatever its field holds at that moment.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Serializes the bet request to a JSON tree through Gson and posts it.
     */
    public void CreateSportsBet(CreateSportsBetReq createSportsBetReq) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(gson.toJson(createSportsBetReq), JsonObject.class);
        netWorkService.CreateSportsBet(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {

            }

            public void onFailure(Object object) {

            }
        });
    }

    /**
     * Posts an empty JSON body.
     */
    public void SubmitSportsBet() {
        JsonObject jsonObject = new JsonObject();
        netWorkService.SubmitSportsBet(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {

            }

            public void onFailure(Object object) {

            }
        });
    }

    /**
     * After a 2xx answer it requests standings for two fixed contest pool IDs in turn.
     */
    public GetStandingsList GetStandingsList() {
        JsonObject jsonObject = new JsonObject();
        netWorkService.GetStandingsList(new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    GetStandings(14);
                    GetStandings(5);
                }

            }


            public void onFailure(Object object) {

            }
        });
        return null;
    }

    /**
     * Sends the pool ID as ContestPoolId.
     */
    public void GetStandings(int contestPoolId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ContestPoolId", contestPoolId);
        netWorkService.GetStandings(jsonObject, new NetWorkCallBacks() {
            public void onSuccess(Response response) {
                response.isSuccessful();

            }


            public void onFailure(Object object) {

            }
        });
    }

    /**
     * Parses the body's text as JSON and logs it. A body that is not a JSON object ends in the
     * JSONException handler, which prints the stack trace.
     */
    @Override
    public void onSuccess(Response<T> response) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(response.body().toString());
            Log.i("response_nv", response.body().toString());
            if (jsonObject.has("MobileServiceUrl")) {
                Log.i("locatorApi", "tru");
            }
            jsonObject.has("ServerChallenge");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object object) {
    }


    /**
     * Builds a request with JSON Accept and Content-Type headers and no body, so OkHttp sends a
     * GET. It runs asynchronously on OkHttp's own threads, outside netWorkService.
     */
    public void postRequest() throws IOException {
        final MediaType JSON
                = MediaType.parse("application/json");

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder()
                .url("http://mobile-service.dev.example:81/MobileService/api/cashier/GetVIPPreferredInfo")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, IOException e) {
                Log.w("failure Response", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                String message = response.body().string();

            }


        });

    }


    /**
     * Reads the update URL from the stored app-init response. With no URL it shows a plain notice.
     * Otherwise it shows an Update/Not now dialog naming the brand and the product type with its
     * first letter upper-cased, so "sports" becomes "Sports".
     */
    public void showInstallOptionalUpdate() {
        String url = SingleInitConfig.instance().getAppInitResponse().getAppUpdateUrl();
        if (TextUtils.isEmpty(url)) {
            UiHelper.showDialog(activity, "Update Available", "A newer version of this application is available.");
        } else {
            String type = BetdroidApplication.instance().productType();
            showUpdateDailog("Update Available", String.format("A newer version of %s is available. Would you like to install it?", activity.getString(R.string.unity_brand_name) + " " + type.substring(0, 1).toUpperCase() + type.substring(1)), "Update", "Not now", url);
        }
    }

    /**
     * Same branching as showInstallOptionalUpdate, with the wording for a required update. The Not
     * now button still only dismisses the dialog.
     */
    public void showInstallRequiredUpdate() {

        String url = SingleInitConfig.instance().getAppInitResponse().getAppUpdateUrl();
        if (TextUtils.isEmpty(url)) {
            UiHelper.showDialog(activity, "Update Required", "This version of the application is no longer supported. An update is required.");
        } else {
            String type = BetdroidApplication.instance().productType();
            showUpdateDailog("Update Required", String.format("This version of %s is no longer supported. An update is available.\n\nWould you like to install it?", activity.getString(R.string.unity_brand_name) + " " + type.substring(0, 1).toUpperCase() + type.substring(1)), "Update", "Not now", url);
        }
    }

    /**
     * The positive button starts the update from the given URL. The negative button only dismisses
     * the dialog.
     */
    private void showUpdateDailog(String title, String message, String positiveButton, String negativeBtn, final String updateUrl) {
        UiHelper.showDialog(activity,
                title,
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateApp(updateUrl);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, positiveButton,
                negativeBtn
        );
    }

    /**
     * Records the upgrade tap first, then creates DownloadNewVersion with the stored Activity and
     * the URL. The created object is not kept.
     */
    private void updateApp(String url) {
        Tracker.handleUpgradeOkButtonClick(false, false);
        DownloadNewVersion downloadNewVersion = new DownloadNewVersion(activity, url);
    }

}
