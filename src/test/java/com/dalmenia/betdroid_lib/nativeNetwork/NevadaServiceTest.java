/*
 * Robolectric tests that call ResponseHanlderService directly against NevadaRoutes on the
 * StubServer: the start sequence, version checks, login, cashier and VIP calls, contests, faults
 * and the session cookie. setUp nulls the static instances of ResponseHanlderService and
 * NetWorkService and builds a fresh NevadaBaseActivity for getInstance. Callback results, a
 * Response on success or any object on failure, collect in answers; call() clears that list, runs
 * one request and returns the first answer, while lastCall() finds the latest logged request to a
 * path. Tests that need a session first run start() or login().
 */
package com.dalmenia.betdroid_lib.nativeNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigInfo;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.api_fault.ApiFaultReason;
import com.dalmenia.betdroid_lib.nativeNetwork.model.BankAccount;
import com.dalmenia.betdroid_lib.nativeNetwork.model.CreateSportsBetReq;
import com.dalmenia.betdroid_lib.nativeNetwork.response.LocatorApiResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.ui.NevadaPaymentActivity;
import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaBaseActivity;
import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaNativeLoginActvity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import retrofit2.Response;
import stubserver.NevadaRoutes;
import stubserver.StubServer;

/** ResponseHanlderService against the stand-in Nevada mobile service: start, cashier, contests, faults. */
@RunWith(RobolectricTestRunner.class)
public class NevadaServiceTest {
    private Activity activity;
    private ResponseHanlderService rhs;
    /**
     * Filled by callBacks in arrival order; call() clears it before each request.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Raw Response type, so tests cast the body or read code() themselves.
     */
    private final NetWorkCallBacks callBacks = new NetWorkCallBacks() {
        @Override
        public void onSuccess(Response response) {
            answers.add(response);
        }

        @Override
        public void onFailure(Object object) {
            answers.add(object);
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        NevadaRoutes.CALLS.clear();
        for (Class<?> type : new Class<?>[]{ResponseHanlderService.class, NetWorkService.class}) {
            // NetWorkService keeps its instance in instance, ResponseHanlderService in mInstance.
            Field field = type.getDeclaredField(type == NetWorkService.class ? "instance" : "mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Built before getInstance so the service holds this test's activity.
        activity = Robolectric.buildActivity(NevadaBaseActivity.class).setup().get();
        rhs = ResponseHanlderService.getInstance(activity);
    }

    /** Stadium NV on the given app version, then locator -> init -> authenticate -> strings -> config. */
    private void start(String version) throws Exception {
        assertTrue(Lobby.idleUntil(() -> BetdroidApplication.instance().isValidSate(), 10));
        Prefs.setLastStateCode(activity, "NV");
        // The version string goes into the stadium config, so each test picks the app version the
        // service checks.
        SingleInitConfig.instance().update(new Gson().fromJson(
                "{stadiumStateConfig:{NV:{env:'qa',version:'" + version + "'}}}", DynaconConfigInfo.class));
        rhs.initNetWorkService(true);
        rhs.initLocatorApi(callBacks);
        // Not asserted: a refused version ends in a dialog with no answer, and each test checks
        // what it expects.
        Lobby.idleUntil(() -> !answers.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null, 10);
    }

    /**
     * Asserts that at least one answer arrives; any later answers are ignored.
     */
    private Object call(Runnable call) throws Exception {
        answers.clear();
        call.run();
        assertTrue(Lobby.idleUntil(() -> !answers.isEmpty(), 10));
        return answers.get(0);
    }

    private void login(String user, String password) throws Exception {
        start("1.0.0");
        // Start runs first, so login always follows a successful 1.0.0 start.
        assertTrue(((Response) call(() -> rhs.doLogin(user, password, callBacks))).isSuccessful());
    }

    /**
     * Scans every call and keeps the last match, or null if none; the trailing space keeps
     * "GetStandings" from matching "/GetStandingsList ".
     */
    private String lastCall(String name) {
        String found = null;
        for (String call : NevadaRoutes.CALLS) {
            found = call.contains("/" + name + " ") ? call : found;
        }
        return found;
    }

    @Test
    public void stadiumStartAuthenticatesAndLoadsStrings() throws Exception {
        start("1.0.0");
        // The first answer is the locator Response.
        assertTrue(((Response) answers.get(0)).isSuccessful());
        assertNotNull(Prefs.getNewInstallID(activity));
        assertTrue(SingleInitConfig.LANDING_URL.endsWith("/nevada/qa/landing?nvSessionId=" + BetdroidApplication.instance().getNvSessionId()));
        // The config step turned on rate-my-app.
        assertTrue(SingleInitConfig.instance().getConfigSettings().isEnableRateMyApp());
        String[] order = {"/api/locator", "/init", "/authenticate", "/stringresources", "/config"};
        for (int i = 0; i < order.length; i++) {
            // Checked by index, so an extra call anywhere among the first five fails the test.
            assertTrue(NevadaRoutes.CALLS.get(i), NevadaRoutes.CALLS.get(i).contains(order[i]));
        }
    }

    @Test
    public void updateAvailableShowsDialogAndGoesOn() throws Exception {
        // 0.9.5 shows "Update Available" but the sequence still goes on to config.
        start("0.9.5");
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(Lobby.idleUntil(() -> !answers.isEmpty(), 10));
        assertNotNull(lastCall("config"));
    }

    @Test
    public void updateRequiredStopsBeforeAuthentication() throws Exception {
        // 0.7 shows "Update Required" and stops before authentication.
        start("0.7");
        assertEquals("Update Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(null, lastCall("authenticate"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button queues exactly one download request.
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void playerCallWithoutLoginBroadcastsNotAuthorized() throws Exception {
        start("1.0.0");
        List<Intent> faults = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                faults.add(intent);
            }
        }, new IntentFilter("NEVADA_API_FAULT_EXCEPTION_HANLDER"));
        // A player call with no login broadcasts NotAuthorized.
        rhs.getDepositOptions();
        assertTrue(Lobby.idleUntil(() -> !faults.isEmpty(), 10));
        assertEquals(ApiFaultReason.NotAuthorized, faults.get(0).getSerializableExtra("ExceptionType"));
        // The service itself starts no activity on this fault.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void depositAndWithdrawalOpenPaymentScreen() throws Exception {
        login("nvplayer", "1234");
        // Both options open NevadaPaymentActivity, titled with the type, and show data from the
        // routes.
        for (String type : new String[]{"Deposit", "Withdrawal"}) {
            if (type.equals("Deposit")) {
                rhs.getDepositOptions();
            } else {
                rhs.getWithdrawalOptions();
            }
            assertTrue(Lobby.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10));
            // getNextStartedActivity removes the intent, so the next loop waits for a new one.
            Activity payment = Robolectric.buildActivity(NevadaPaymentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals(type, payment.getTitle().toString());
            TextView text = (TextView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(text.getText().toString().contains(type.equals("Deposit") ? "5000.0" : "Cash at cage"));
        }
    }

    @Test
    public void payPalRedirectOpensCashierPage() throws Exception {
        login("nvplayer", "1234");
        rhs.getSightlineDepositInfo();
        // The cashier page is started from the application, not from the activity.
        assertTrue(Lobby.idleUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null, 10));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NevadaWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("cashisr_url").endsWith("/nevada/qa/paypal"));
        // The extra is Base64, decoded with flags 0 and compared to the text the routes give.
        assertEquals("1001:2.0", new String(android.util.Base64.decode(intent.getStringExtra("RedirectValue"), 0)));
        // Building the web view activity with this intent must not throw.
        Robolectric.buildActivity(NevadaWebViewActivity.class, intent).setup();
    }

    @Test
    public void sightlinePreEnrollmentGivesFormWithReturnUrlLast() throws Exception {
        login("nvplayer", "1234");
        // The body is a Pair of the enrollment URL and its form-encoded fields.
        Pair<String, String> pair = (Pair<String, String>) ((Response) call(() -> rhs.sightlinePreEnrollmentFunding(callBacks))).body();
        assertTrue(pair.first.endsWith("/nevada/qa/sightline/enroll"));
        assertTrue(pair.second.contains("Email=lou.carter%40example.com&"));
        // ReturnURL must be the last field, with its value URL-encoded.
        assertTrue(pair.second.endsWith("&ReturnURL=plee%3A%2F%2Fdone"));
    }

    @Test
    public void sightlineRefusalShowsMatchingText() throws Exception {
        // The tourist account is refused funding, so a dialog shows and the callback gets nothing.
        login("tourist", "trip");
        answers.clear();
        rhs.sightlinePreEnrollmentFunding(callBacks);
        assertTrue(Lobby.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        assertEquals(StringResourcesService.stringResourcesMap.get("Sightline.IneligibleCurrencyText"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void pxpStatusFillsMissingMessage() throws Exception {
        login("nvplayer", "1234");
        // For 9002 the empty message is filled with a default; for 9003 the service's own message
        // is kept.
        rhs.getPXPTptcStatus(9002);
        assertTrue(Lobby.idleUntil(() -> rhs.pxpTptcStatusResponse != null, 10));
        assertTrue(rhs.pxpTptcStatusResponse.getISOFriendlyMessage().startsWith("Sorry,there was an error"));
        // Reset so the second wait sees the new answer and not the first.
        rhs.pxpTptcStatusResponse = null;
        rhs.getPXPTptcStatus(9003);
        assertTrue(Lobby.idleUntil(() -> rhs.pxpTptcStatusResponse != null, 10));
        assertEquals("Payment is being proccessed. please wait", rhs.pxpTptcStatusResponse.getISOFriendlyMessage());
    }

    @Test
    public void vipDepositAndWithdrawSendAccountFields() throws Exception {
        login("nvplayer", "1234");
        BankAccount account = new Gson().fromJson("{VIPPreferredAccountNumber:'VIP-77001',CheckBankName:'Silver State Bank',"
                + "CheckRoutingNumber:'122400724',UserId:'1001'}", BankAccount.class);
        // The three VIP calls are issued back to back; the wait is on the last.
        rhs.getVIPPreferredInfo();
        rhs.vIPPreferredDeposit(account);
        rhs.vIPPreferredWithdraw(account);
        assertTrue(Lobby.idleUntil(() -> lastCall("VIPPreferredWithdraw") != null, 10));
        for (String name : new String[]{"VIPPreferredDeposit", "VIPPreferredWithdraw"}) {
            // Both bodies carry Amount 1.0 and the account, including the default AvailableAmount
            // and RequestTimeout fields.
            assertTrue(lastCall(name).endsWith("{\"Amount\":1.0,\"AccountInfo\":{\"VIPPreferredAccountNumber\":\"VIP-77001\","
                    + "\"AvailableAmount\":0.0,\"CheckBankName\":\"Silver State Bank\",\"CheckRoutingNumber\":\"122400724\","
                    + "\"RequestTimeout\":0,\"UserId\":\"1001\"}}"));
        }
        assertNotNull(lastCall("GetVIPPreferredInfo"));
    }

    @Test
    public void contestCallsReachServiceWithFields() throws Exception {
        login("nvplayer", "1234");
        rhs.GetActiveEntries();
        rhs.GetEntryDetails(3301);
        rhs.GetSportsPlaySlip(3301, 2);
        rhs.CreateSportsBet(new Gson().fromJson("{EntryId:3301,Leg:2,Stake:5.0,SelectionIds:[77]}", CreateSportsBetReq.class));
        rhs.SubmitSportsBet();
        // At least 13 calls include those from login plus the contest calls and their follow-ups.
        assertTrue(Lobby.idleUntil(() -> lastCall("GetStandings") != null && NevadaRoutes.CALLS.size() >= 13, 10));
        assertNotNull(lastCall("GetActiveEntries"));
        assertTrue(lastCall("GetEntryDetails").endsWith("{\"EntryId\":3301}"));
        assertTrue(lastCall("GetSportsPlaySlip").endsWith("{\"EntryId\":3301,\"Leg\":2}"));
        assertTrue(lastCall("CreateSportsBet").endsWith("{\"EntryId\":3301,\"Leg\":2,\"Stake\":5.0,\"SelectionIds\":[77]}"));
        assertNotNull(lastCall("SubmitSportsBet"));
        // None of the test's calls names GetStandingsList or a ContestPoolId, so these requests
        // are follow-ups the service makes on its own.
        assertNotNull(lastCall("GetStandingsList"));
        assertTrue(Lobby.idleUntil(() -> String.join("\n", NevadaRoutes.CALLS).contains("{\"ContestPoolId\":5}")
                && String.join("\n", NevadaRoutes.CALLS).contains("{\"ContestPoolId\":14}"), 10));
    }

    /**
     * Runs the getter on a new thread while idleUntil waits, then returns its value or rethrows
     * its failure from get().
     */
    private <R> R offMainThread(Callable<R> getter) throws Exception {
        FutureTask<R> task = new FutureTask<>(getter);
        new Thread(task).start();
        assertTrue(Lobby.idleUntil(task::isDone, 10));
        return task.get();
    }

    @Test
    public void gettersCalledOffMainThreadReturnTheirOwnAnswer() throws Exception {
        login("nvplayer", "1234");
        // Called off the main thread, each getter returns its own answer directly.
        assertTrue(offMainThread(() -> rhs.getPXPTptcStatus(9002)).getISOFriendlyMessage().startsWith("Sorry,there was an error"));
        assertEquals("Payment is being proccessed. please wait", offMainThread(() -> rhs.getPXPTptcStatus(9003)).getISOFriendlyMessage());
        assertNotNull(offMainThread(() -> rhs.GetActiveEntries()));
        assertTrue(new Gson().toJson(offMainThread(() -> rhs.GetEntryDetails(3301))).contains("\"EntryId\":3301"));
    }

    @Test
    public void vipCallsLogNoAccountNumbersAndTakeAnEmptyAccountList() throws Exception {
        login("nvplayer", "1234");
        // The account numbers must appear in no log message from either VIP call.
        BankAccount account = new Gson().fromJson("{VIPPreferredAccountNumber:'VIP-77001',CheckAccountNumber:'000123456',"
                + "CheckRoutingNumber:'122400724',UserId:'1001'}", BankAccount.class);
        rhs.vIPPreferredDeposit(account);
        rhs.vIPPreferredWithdraw(account);
        assertTrue(Lobby.idleUntil(() -> lastCall("VIPPreferredWithdraw") != null, 10));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("000123456") || item.msg.contains("122400724"));
        }

        // newbie has no VIP accounts on the routes.
        call(() -> rhs.doLogin("newbie", "pass", callBacks));
        Field selected = ResponseHanlderService.class.getDeclaredField("selectedVipBankDetail");
        selected.setAccessible(true);
        // The private field is preset by reflection so the test can see it cleared.
        selected.set(rhs, account);
        rhs.getVIPPreferredInfo();
        // An empty account list must set the selected account back to null.
        assertTrue(Lobby.idleUntil(() -> {
            try {
                return selected.get(rhs) == null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so reflection failure becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
        }, 10));
    }

    @Test
    public void refusedEnrollmentFundingReachesTheCaller() throws Exception {
        start("1.0.0");
        // With no login, the 401 Response still reaches the caller's onSuccess.
        assertEquals(401, ((Response) call(() -> rhs.sightlinePostEnrollmentFunding("77", callBacks))).code());
    }

    @Test
    public void activityAskingAfterTheFirstIsGoneShowsTheDialogs() throws Exception {
        login("tourist", "trip");
        // The activity rhs was built with is finished, and getInstance gets a new one; its result
        // is ignored.
        activity.finish();
        ResponseHanlderService.getInstance(Robolectric.buildActivity(NevadaBaseActivity.class).setup().get());
        rhs.sightlinePreEnrollmentFunding(callBacks);
        // The refusal dialog must still appear.
        assertTrue(Lobby.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
    }

    @Test
    public void serviceDialogsShowInTheLobbyAfterANativeLogin() throws Exception {
        start("1.0.0");
        NevadaNativeLoginActvity login = Robolectric.buildActivity(NevadaNativeLoginActvity.class).setup().get();
        ViewGroup form = NevadaHomeTest.form(login);
        ((TextView) form.getChildAt(0)).setText("tourist");
        ((TextView) form.getChildAt(1)).setText("trip");
        form.getChildAt(2).performClick();
        // The native login screen finishes after a good login.
        assertTrue(Lobby.idleUntil(login::isFinishing, 10));
        rhs.sightlinePreEnrollmentFunding(callBacks);
        assertTrue(Lobby.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        // After that login the refusal dialog is titled "Play+ Error".
        assertEquals("Play+ Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void appInitKeepsTheSessionCookieAndHandsAnEmptyAnswerBack() throws Exception {
        start("1.0.0");
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Paths that do not end in /init get 404; /init under /empty/ gets 204; other /init
            // paths get 200.
            int code = !path.endsWith("/init") ? 404 : path.startsWith("/empty/") ? 204 : 200;
            // Every answer sets two cookies; only the session cookie should become the session id.
            ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=s-7; path=/");
            ex.getResponseHeaders().add("Set-Cookie", "lb=node2; path=/");
            // A length of -1 sends no body; 2 is the length of "{}".
            ex.sendResponseHeaders(code, code == 200 ? 2 : -1);
            ex.getResponseBody().write(code == 200 ? "{}".getBytes() : new byte[0]);
            ex.close();
        });
        server.start();
        try {
            for (String kind : new String[]{"full", "empty"}) {
                // Each kind points the locator's mobile service URL at the local server under its
                // own prefix.
                SingleInitConfig.instance().setLocatorApiResponse(new Gson().fromJson("{MobileServiceUrl:'http://127.0.0.1:"
                        + server.getAddress().getPort() + "/" + kind + "/'}", LocatorApiResponse.class));
                // Rebuilds the network client so appInit goes to the new URL.
                rhs.initNetWorkService(false);
                Response answer = (Response) call(() -> rhs.appInit(callBacks));
                assertEquals(kind.equals("full") ? 404 : 204, answer.code());
            }
            // The id comes from the ASP.NET_SessionId cookie, not the lb one.
            assertEquals("s-7", BetdroidApplication.instance().getNvSessionId());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop(0);
        }
    }
}
