/*
 * Exercises fast biometric login end to end by sending web events through the lobby web view and
 * reading what the app sends back through ShadowToWebView. setUp starts the lobby, clears recorded
 * messages and fakes a device with fingerprint hardware and an enrolled fingerprint but no other
 * usable biometrics. device() swaps that profile and drops the cached Fingerprint singleton on
 * each call, so the next read sees the new answers. Credentials are stored by a LOGIN event
 * followed by switching touch ID on, and the prompt is driven through ShadowBiometricPrompt. Flags
 * changed on the shared FeaturesConfig are put back in finally blocks.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.ShadowToWebView;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.crypt.CryptUtil;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeaturesConfig;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.login.fingerprint.Fingerprint;
import com.dalmenia.betdroid_lib.pos.SiteCoreData;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.betdroid_lib.ui.fragment.FastLoginDialogFragment;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** Fast login: availability, the biometric prompts, stored credentials and the touch-ID dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowToWebView.class)
public class FastLoginJobsTest {

    private final Context app = BetdroidApplication.instance();
    private MainActivity activity;

    private static FeaturesConfig features() {
        return AppConfig.instance().getFeaturesConfig();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title expected when no site content overrides it: the sports dialog string with the
     * app-name placeholder filled in.
     */
    private String defaultTitle() {
        return UiHelper.replaceAppName(app, app.getString(R.string.fingerprint_dialog_title_sports));
    }

    @Before
    public void setUp() throws Exception {
        activity = Lobby.start();
        ShadowToWebView.SENT.clear();
        device(true, true, false);
    }

    /** A device with or without fingerprint hardware / enrolled fingerprints / other usable biometrics. */
    private void device(boolean hardware, boolean enrolled, boolean biometric) throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(hardware);
        fingerprints.setHasEnrolledFingerprints(enrolled);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(biometric);
        // This reset must come after the shadows are set: Fingerprint caches the hardware answer,
        // and a kept instance would still report the old profile.
        forgetFingerprint();
    }

    /** Fingerprint keeps its identifiers (and the hardware answer) in a singleton. */
    @After
    public void forgetFingerprint() throws Exception {
        // Nulls the private static field by reflection, so no cached instance survives into the
        // next read or the next test.
        Field instance = Fingerprint.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void send(String eventName, String parameters) throws Exception {
        // The parameters text is spliced in raw, so callers must pass valid JSON; the event name
        // is not escaped either.
        Lobby.send(activity.webContainer.getWebView(),
                "{\"eventName\":\"" + eventName + "\",\"parameters\":" + parameters + "}");
    }

    private JSONObject sent(String eventName) throws Exception {
        // Only the parameters of the most recent message with that name are returned, or null if
        // none was sent.
        JSONObject message = ShadowToWebView.last(eventName);
        return message == null ? null : message.getJSONObject("parameters");
    }

    private boolean deviceTouchSupported() throws Exception {
        send("GET_APPLICATION_SETTINGS", "{}");
        // If no settings reply was recorded, sent returns null and this line fails with a
        // NullPointerException instead of returning false.
        return sent("SET_APPLICATION_SETTINGS").getBoolean("deviceTouchSupported");
    }

    @Test
    public void availabilityFollowsFlagHardwareAndEnrolment() throws Exception {
        assertTrue(Fingerprint.instance().isEnabled());
        assertTrue(deviceTouchSupported());
        // No enrolled fingerprint and no other biometric makes touch unsupported. A usable
        // biometric makes up for the missing enrolment, but missing hardware disables fast login
        // whatever else is set, as does turning the touch ID flag off.
        device(true, false, false);
        assertFalse(deviceTouchSupported());
        device(true, false, true);
        assertTrue(Fingerprint.instance().isEnabled());
        device(false, true, true);
        assertFalse(Fingerprint.instance().isEnabled());
        device(true, true, false);
        features().setEnableTouchID(false);
        try {
            assertFalse(Fingerprint.instance().isEnabled());
        } finally {
            features().setEnableTouchID(true);
        }
    }

    /** Logs in and switches touch ID on from the settings page, which stores the credentials. */
    private void enableFastLogin(String user, String password) throws Exception {
        // JSONObject quotes the values, so usernames and passwords holding quotes or separators
        // arrive intact.
        send("LOGIN", new JSONObject().put("username", user).put("password", password).toString());
        send("UPDATE_APPLICATION_SETTINGS", "{\"isTouchIDLoginEnabled\":true}");
    }

    @Test
    public void promptReturnsStoredCredentials() throws Exception {
        // Before any credentials are stored, a fast login request sends the page back to the login
        // screen with the reason fastLoginUnavailable.
        send("FAST_LOGIN", "{}");
        assertEquals("fastLoginUnavailable", sent("OPEN_LOGIN_SCREEN").getString("errorReason"));
        // The quote and the pipe in the password show that the pair survives packing and
        // encryption unchanged.
        enableFastLogin("alice", "p\"w|1");
        send("FAST_LOGIN_AVAILABLE", "{}");
        assertTrue(sent("FAST_LOGIN_STATUS").getBoolean("isAvailable"));

        // Empty site content, so the prompt falls back to the default title.
        BetdroidApplication.instance().setSiteCoreData(new SiteCoreData());
        send("FAST_LOGIN", "{}");
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(defaultTitle(), prompt.getTitle().toString());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The success reply comes asynchronously; idleUntil polls, with a bound of 2, until it is
        // recorded.
        Lobby.idleUntil(() -> ShadowToWebView.last("FAST_LOGIN_SUCCESS") != null, 2);
        assertEquals("alice", sent("FAST_LOGIN_SUCCESS").getString("username"));
        assertEquals("p\"w|1", sent("FAST_LOGIN_SUCCESS").getString("password"));
    }

    @Test
    public void thirdFailureOpensLoginPage() throws Exception {
        // Site content sets the prompt title, with {APP_NAME} replaced by the brand name, and sets
        // the subtitle.
        BetdroidApplication.instance().setSiteCoreData(new Gson().fromJson("{\"touchFaceIdPopUpContent\":{\"parameters\":"
                + "{\"biometric_dialog_title\":\"{APP_NAME} fast login\",\"biometric_dialog_description\":\"Touch\"}}}",
                SiteCoreData.class));
        enableFastLogin("bob", "pw");
        send("FAST_LOGIN", "{}");
        assertEquals(app.getString(R.string.unity_brand_name) + " fast login", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        assertEquals("Touch", ShadowBiometricPrompt.getCurrentPrompt().getSubtitle().toString());
        // Each of the first two failures reports FAST_LOGIN_FAILED with error code 0 and leaves
        // the prompt open. The third closes it, sends the page to the login screen with the reason
        // biometricLoginFailed and marks the login page as opened.
        for (int i = 0; i < 2; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle();
        }
        assertEquals(0, sent("FAST_LOGIN_FAILED").getInt("errorCode"));
        assertNull(ShadowToWebView.last("OPEN_LOGIN_SCREEN"));
        ShadowBiometricPrompt.failCurrentSessionOnce();
        Lobby.idleUntil(() -> ShadowToWebView.last("OPEN_LOGIN_SCREEN") != null, 2);
        assertEquals("biometricLoginFailed", sent("OPEN_LOGIN_SCREEN").getString("errorReason"));
        assertTrue(AutoLoginHelper.getInstance().isOpenedLoginPage());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void frameworkPromptBehavesTheSame() throws Exception {
        // With the biometric alert off, the other prompt path must show the same title, report a
        // failure and still accept a later success in the same session.
        features().setEnableBiometricAlert(false);
        try {
            enableFastLogin("carol", "pw");
            send("FAST_LOGIN", "{}");
            assertEquals(defaultTitle(), ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
            ShadowBiometricPrompt.failCurrentSessionOnce();
            Lobby.idleUntil(() -> ShadowToWebView.last("FAST_LOGIN_FAILED") != null, 2);
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            Lobby.idleUntil(() -> ShadowToWebView.last("FAST_LOGIN_SUCCESS") != null, 2);
            assertEquals("carol", sent("FAST_LOGIN_SUCCESS").getString("username"));
        } finally {
            features().setEnableBiometricAlert(true);
        }
    }

    @Test
    public void credentialsStoredOnceClearedOnPasswordChangeAndExpire() throws Exception {
        enableFastLogin("dave", "one");
        // The stored value must not hold the username in plain text and must decrypt to exactly
        // the packed pair.
        String stored = Prefs.getEncryptedUserCredentials(app);
        assertFalse(stored.contains("dave"));
        assertEquals(CryptUtil.packStrings("dave", "one"), CryptUtil.decrypt(stored));
        // Enabling again with a new password keeps the first stored value; only a LOGIN_FAILED
        // with error code 600 removes it.
        enableFastLogin("dave", "two");
        assertEquals(stored, Prefs.getEncryptedUserCredentials(app));
        send("LOGIN_FAILED", "{\"errorCode\":\"600\"}");
        assertNull(Prefs.getEncryptedUserCredentials(app));

        // The 24-hour rule is private, so it is called by reflection. Right after login it keeps
        // fingerprint login on; once the last login is 25 hours old, it turns fingerprint login
        // off and resets the login time to "0".
        Method rule = HomeActivityWrapper.class.getDeclaredMethod("checkforTouchId24HoursRule");
        rule.setAccessible(true);
        rule.invoke(activity);
        assertTrue(Prefs.isFingerprintLogin(app));
        Prefs.setLastLoginDateTime(app, String.valueOf(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)));
        rule.invoke(activity);
        assertFalse(Prefs.isFingerprintLogin(app));
        assertEquals("0", Prefs.getLastLoginDateTime(app));
    }

    @Test
    public void registrationOffersFastLogin() throws Exception {
        send("LOGIN", "{\"username\":\"erin\",\"password\":\"pw\"}");
        send("POST_REGISTRATION", "{}");
        // POST_REGISTRATION after a login shows the offer; accepting it stores that login's
        // credentials.
        FastLoginDialogFragment offer = (FastLoginDialogFragment) activity.getFastLoginDialogFragment();
        assertNotNull(offer);
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CryptUtil.packStrings("erin", "pw"), CryptUtil.decrypt(Prefs.getEncryptedUserCredentials(app)));
    }

    @Test
    public void noThanksStopsTheOfferUntilTheDayRuleResetsIt() throws Exception {
        send("LOGIN", "{\"username\":\"gina\",\"password\":\"pw\"}");
        send("POST_REGISTRATION", "{}");
        ((AlertDialog) ((FastLoginDialogFragment) activity.getFastLoginDialogFragment()).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After "no thanks", a second registration shows no offer.
        send("POST_REGISTRATION", "{}");
        assertNull(activity.getFastLoginDialogFragment());

        // Backdating the last login by 25 hours and running the rule lifts the refusal, so the
        // offer appears again.
        Prefs.setLastLoginDateTime(app, String.valueOf(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)));
        Method rule = HomeActivityWrapper.class.getDeclaredMethod("checkforTouchId24HoursRule");
        rule.setAccessible(true);
        rule.invoke(activity);
        send("POST_REGISTRATION", "{}");
        assertNotNull(activity.getFastLoginDialogFragment());
    }

    @Test
    public void settingsSwitchShowsAutoClearDialogOnce() throws Exception {
        enableFastLogin("frank", "pw");
        // Switching touch ID on shows the auto-clear notice, whose message mentions the 24-hour
        // timeout; switching it on again keeps the same fragment rather than making a second one.
        assertNotNull(activity.getTouchIdAutoClearDialogFragment());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("24"));
        Object first = activity.getTouchIdAutoClearDialogFragment();
        send("UPDATE_APPLICATION_SETTINGS", "{\"isTouchIDLoginEnabled\":true}");
        assertSame(first, activity.getTouchIdAutoClearDialogFragment());
    }

    @Test
    public void frameworkPromptWithoutListenerOpensLoginPageOnThirdFailure() throws Exception {
        // AutoLoginHelper is a shared singleton, so its flag is reset before checking that three
        // failures set it.
        AutoLoginHelper.getInstance().setOpenedLoginPage(false);
        // Built directly without a listener, unlike the FAST_LOGIN path, to show that the third
        // failure still opens the login page.
        new com.dalmenia.betdroid_lib.login.fingerprint.BiometricManager().showBiometricPrompt(activity);
        for (int i = 0; i < 3; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle();
        }
        assertTrue(AutoLoginHelper.getInstance().isOpenedLoginPage());
    }
}
