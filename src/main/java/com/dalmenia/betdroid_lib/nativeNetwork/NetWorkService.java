/*
 * Wraps one Retrofit interface over a shared OkHttpClient and sends every call through enqueue,
 * which logs the outcome and hands the response or failure to the caller. The calls must run in a
 * fixed order. The locator client is built from the environment's locator URL, and its
 * LocatorApiResponse must be stored in SingleInitConfig before getNewInstance with isLocator false
 * can build the mobile-service client. That client becomes the shared instance behind every later
 * call. Once BetdroidApplication holds a session id, each request sends it as a cookie.
 */
package com.dalmenia.betdroid_lib.nativeNetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.api_fault.ApiFaultReason;
import com.dalmenia.betdroid_lib.nativeNetwork.location.beacon.LicenseResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.model.ConfigSettings;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetActiveEntries;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetDepositWithDrawInfo;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetEntryDetails;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetStandingsList;
import com.dalmenia.betdroid_lib.nativeNetwork.model.PXPRedirectDataResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.model.PXPTptcStatusResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppAuthResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppInitResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.GetVIPPreferredInfoBaseResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.LocatorApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the Nevada mobile service. The locator instance talks to the locator of the environment; the
 * other instances to the MobileServiceUrl the locator answered. Every call answers on the main thread
 * through the given NetWorkCallBacks; an error answer that names an ApiFaultReason is also broadcast as
 * "NEVADA_API_FAULT_EXCEPTION_HANLDER".
 */
public class NetWorkService<T> {
    private static final String TAG = "NetWorkService";
    /**
     * The Retrofit callback executor posts to this main-looper handler, so every NetWorkCallBacks
     * method runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A single client serves the locator and the mobile-service instances, so both share its
     * connection pool and this interceptor.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(chain -> {
        // The mobile service keeps its state in the ASP.NET session that app init opened.
        String sessionId = BetdroidApplication.instance().getNvSessionId();
        Request request = chain.request();
        // Requests go out unchanged until a session id exists. header() replaces any Cookie header
        // the request already had.
        if (sessionId != null) {
            request = request.newBuilder().header("Cookie", "ASP.NET_SessionId=" + sessionId).build();
        }
        return chain.proceed(request);
    }).build();
    /**
     * Set only by getNewInstance with isLocator false. Replacing it leaves clients already handed
     * out unchanged.
     */
    private static NetWorkService instance;
    private final Api api;

    /**
     * Typed endpoints give Gson a model class for each answer. get, post and put reach any
     * api/{area}/{name} path and return a raw JsonObject.
     */
    interface Api {
        @GET("api/locator")
        Call<LocatorApiResponse> locator(@Query("Environment") String environment, @Query("AppPlatform") String platform);

        @POST("api/app/init")
        Call<AppInitResponse> appInit(@Body JsonObject body);

        @POST("api/app/authenticate")
        Call<AppAuthResponse> appAuthenticate(@Body JsonObject body);

        @GET("api/app/config")
        Call<ConfigSettings> getConfig();

        @GET("api/player/geocomplylicense")
        Call<LicenseResponse> getGeoComplyLicense();

        @GET("api/cashier/{name}")
        Call<GetDepositWithDrawInfo> getOptions(@Path("name") String name);

        @GET("api/cashier/CheckForOnlineFirstDeposit")
        Call<Boolean> checkForOnlineFirstDeposit();

        @GET("api/cashier/GetVIPPreferredInfo")
        Call<GetVIPPreferredInfoBaseResponse> getVIPPreferredInfo();

        @POST("api/cashier/PayPalDepositRedirect")
        Call<PXPRedirectDataResponse> payPalDepositRedirect(@Body JsonObject body);

        @POST("api/cashier/GetPXPTptcStatus")
        Call<PXPTptcStatusResponse> getPXPTptcStatus(@Body JsonObject body);

        @GET("api/contest/GetActiveEntries")
        Call<GetActiveEntries> getActiveEntries();

        @POST("api/contest/GetEntryDetails")
        Call<GetEntryDetails> getEntryDetails(@Body JsonObject body);

        @GET("api/contest/GetStandingsList")
        Call<GetStandingsList> getStandingsList();

        @GET("api/{area}/{name}")
        Call<JsonObject> get(@Path("area") String area, @Path("name") String name);

        @POST("api/{area}/{name}")
        Call<JsonObject> post(@Path("area") String area, @Path("name") String name, @Body JsonObject body);

        @PUT("api/{area}/{name}")
        Call<JsonObject> put(@Path("area") String area, @Path("name") String name, @Body JsonObject body);
    }

    private NetWorkService(String baseUrl) {
        // A missing trailing slash is added, so a base ending in "svc" becomes "svc/" and relative
        // paths such as api/locator resolve below it instead of replacing its last segment. The
        // callback executor posts each callback to MAIN.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(CLIENT)
                .callbackExecutor(MAIN::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    /** A client of the locator (isLocator) or of the mobile service the locator named; the latter becomes getInstance(). */
    public static NetWorkService getNewInstance(Activity activity, boolean isLocator) {
        if (isLocator) {
            // Without an activity, the environment config is read through the application context.
            Context context = activity == null ? BetdroidApplication.instance() : activity;
            // Locator clients are never stored, so each call builds a new one.
            return new NetWorkService(EnvironmentConfigManager.getCurrentEnvironmentConfig(context).getNevadaLocatorUrl());
        }
        // Needs the locator answer in SingleInitConfig already. Each call replaces the shared
        // instance with a client for the URL held at that moment.
        instance = new NetWorkService(SingleInitConfig.getInstance().getLocatorApiResponse().getMobileServiceUrl());
        return instance;
    }

    /** The mobile-service client; throws while the locator has not answered. */
    public static synchronized NetWorkService getInstance(Context context) {
        // The first call builds the client lazily, and synchronized keeps two callers of this
        // method from both building it.
        if (instance == null) {
            getNewInstance(null, false);
        }
        return instance;
    }

    public void initLocatorApi(NetWorkCallBacks<T> callBacks) {
        // The environment comes from the current state's stadium entry, so a stadium state must be
        // stored and listed in the config first. The platform is always "Android".
        enqueue(api.locator(SingleInitConfig.getInstance().getFinalStadiumStateConfig().getEnv(), "Android"), callBacks);
    }

    public void appInit(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.appInit(jsonObject), callBacks);
    }

    public void appAuthenticate(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.appAuthenticate(jsonObject), callBacks);
    }

    public void getStringResources(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        // Sends POST api/app/stringresources through the generic post endpoint.
        enqueue(api.post("app", "stringresources", jsonObject), callBacks);
    }

    /** The service's app settings; they become SingleInitConfig's ConfigSettings. */
    public void getConfig(final NetWorkCallBacks callBacks) {
        // Wraps the caller's callbacks so that a 2xx answer with a body is stored in
        // SingleInitConfig before the caller sees it. The caller still gets every response,
        // including errors and empty bodies.
        enqueue(api.getConfig(), new NetWorkCallBacks<ConfigSettings>() {
            @Override
            public void onSuccess(Response<ConfigSettings> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SingleInitConfig.instance().setConfigSettings(response.body());
                }
                callBacks.onSuccess(response);
            }

            @Override
            public void onFailure(Object object) {
                callBacks.onFailure(object);
            }
        });
    }

    /**
     * Sends the credentials as a JSON body with UserName and Password to POST api/player/login.
     * The answer arrives as a raw JsonObject.
     */
    public void doLogin(String userName, String password, NetWorkCallBacks callBacks) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserName", userName);
        jsonObject.addProperty("Password", password);
        enqueue(api.post("player", "login", jsonObject), callBacks);
    }

    public void PlayerAppVersion_Put(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        // Sends the caller's body to PUT api/player/appversion.
        enqueue(api.put("player", "appversion", jsonObject), callBacks);
    }

    public void getGeoComplyLicense(NetWorkCallBacks callBacks) {
        enqueue(api.getGeoComplyLicense(), callBacks);
    }

    public void getDepositOptions(NetWorkCallBacks callBacks) {
        // Deposit and withdrawal options share the typed endpoint api/cashier/{name}, and both are
        // parsed as GetDepositWithDrawInfo.
        enqueue(api.getOptions("GetDepositOptions"), callBacks);
    }

    public void getWithdrawalOptions(NetWorkCallBacks callBacks) {
        enqueue(api.getOptions("GetWithdrawalOptions"), callBacks);
    }

    public void CheckForOnlineFirstDeposit(NetWorkCallBacks callBacks) {
        enqueue(api.checkForOnlineFirstDeposit(), callBacks);
    }

    public void getSightlineDepositInfo(NetWorkCallBacks callBacks) {
        enqueue(api.get("cashier", "GetSightlineDepositInfo"), callBacks);
    }

    public void getSightlineInfo(NetWorkCallBacks callBacks) {
        enqueue(api.get("cashier", "GetSightlineInfo"), callBacks);
    }

    public void sightlinePreEnrollmentFunding(NetWorkCallBacks callBacks) {
        // The request body is always an empty JSON object.
        enqueue(api.post("cashier", "SightlinePreEnrollmentFunding", new JsonObject()), callBacks);
    }

    public void sightlinePostEnrollmentFunding(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("cashier", "SightlinePostEnrollmentFunding", jsonObject), callBacks);
    }

    public void getVIPPreferredInfo(NetWorkCallBacks callBacks) {
        enqueue(api.getVIPPreferredInfo(), callBacks);
    }

    /**
     * Here and in the next two methods, the callbacks come before the body, unlike most methods of
     * this class.
     */
    public void enrollVIPPreferred(NetWorkCallBacks callBacks, JsonObject jsonObject) {
        enqueue(api.post("cashier", "EnrollVIPPreferred", jsonObject), callBacks);
    }

    public void vIPPreferredDeposit(NetWorkCallBacks callBacks, JsonObject jsonObject) {
        enqueue(api.post("cashier", "VIPPreferredDeposit", jsonObject), callBacks);
    }

    public void vIPPreferredWithdraw(NetWorkCallBacks callBacks, JsonObject jsonObject) {
        enqueue(api.post("cashier", "VIPPreferredWithdraw", jsonObject), callBacks);
    }

    public void payPalDeposit(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("cashier", "PayPalDeposit", jsonObject), callBacks);
    }

    public void paypalWithdraw(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("cashier", "PayPalWithdraw", jsonObject), callBacks);
    }

    public void payPalDepositRedirect(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.payPalDepositRedirect(jsonObject), callBacks);
    }

    public void getPXPTptcStatus(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.getPXPTptcStatus(jsonObject), callBacks);
    }

    public void GetActiveEntries(NetWorkCallBacks callBacks) {
        // The typed contest endpoints parse into model classes, while GetStandings and the slip
        // and bet calls below return a raw JsonObject.
        enqueue(api.getActiveEntries(), callBacks);
    }

    public void GetEntryDetails(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.getEntryDetails(jsonObject), callBacks);
    }

    public void GetStandingsList(NetWorkCallBacks callBacks) {
        enqueue(api.getStandingsList(), callBacks);
    }

    public void GetStandings(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("contest", "GetStandings", jsonObject), callBacks);
    }

    public void GetSportsPlaySlip(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("contest", "GetSportsPlaySlip", jsonObject), callBacks);
    }

    public void CreateSportsBet(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("contest", "CreateSportsBet", jsonObject), callBacks);
    }

    public void SubmitSportsBet(JsonObject jsonObject, NetWorkCallBacks callBacks) {
        enqueue(api.post("contest", "SubmitSportsBet", jsonObject), callBacks);
    }

    /**
     * Every call goes through here. The answer is logged with its URL and status, an error status
     * is first passed to broadcastApiFault, and then the caller's onSuccess gets the response
     * whatever its status. onFailure receives the Throwable only when no usable answer arrived,
     * for example a transport or body-conversion failure.
     */
    private <B> void enqueue(Call<B> call, final NetWorkCallBacks callBacks) {
        call.enqueue(new Callback<B>() {
            @Override
            public void onResponse(Call<B> call, Response<B> response) {
                Log.i(TAG, call.request().url() + " -> " + response.code());
                if (!response.isSuccessful()) {
                    // LocalBroadcastManager queues the broadcast and delivers it later on the main
                    // thread, so receivers run after the caller's onSuccess.
                    broadcastApiFault(response);
                }
                callBacks.onSuccess(response);
            }

            @Override
            public void onFailure(Call<B> call, Throwable t) {
                Log.e(TAG, call.request().url() + " failed: " + t);
                callBacks.onFailure(t);
            }
        });
    }

    /** An error answer {"Fault": "<ApiFaultReason>"} is told to the home activity; other errors only reach the caller. */
    private static void broadcastApiFault(Response<?> response) {
        try {
            // string() reads and closes the error body, so the caller's response has no readable
            // error body afterwards. For example, an error body {"Fault":"X"} broadcasts
            // ApiFaultReason.valueOf("X").
            String fault = JsonParser.parseString(response.errorBody().string()).getAsJsonObject().get("Fault").getAsString();
            Intent intent = new Intent("NEVADA_API_FAULT_EXCEPTION_HANLDER");
            // A fault name that valueOf does not accept, a missing Fault key or a body that is not
            // a JSON object all throw into the catch, and then nothing is broadcast.
            intent.putExtra("ExceptionType", ApiFaultReason.valueOf(fault));
            LocalBroadcastManager.getInstance(BetdroidApplication.instance()).sendBroadcast(intent);
        } catch (Exception e) {
            Log.d(TAG, "no api fault in error answer: " + e);
        }
    }
}
