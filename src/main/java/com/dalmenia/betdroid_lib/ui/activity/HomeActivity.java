/*
 * Base home activity. onCreate takes the subclass's content view, remembers it if it is a
 * SlidingMenu, and the setContentView override lays a white, clickable splash over it. That splash
 * stays until hideSplashScreen or isSplashVisble(false). initializeUI pushes the loaded configs
 * into the UI. The sliding-menu listeners and updateSliderVisibility control the slider game menu.
 * HomeFManager shows dialog fragments only while fragment state has not been saved. The login
 * flags and the web container lobby flags are cleared together in resetFlags.
 */
package com.dalmenia.betdroid_lib.ui.activity;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.fragment.FastLoginDialogFragment;
import com.dalmenia.betdroid_lib.ui.fragment.TouchIdAutoClearDialogFragment;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.dalmenia.slidergamelib.SliderGameDisplayable;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base of the home screen: puts the sliding-menu content on screen with a splash over it until the lobby is ready,
 * shows dialog fragments and keeps the flags the handlers share. The slider game lives in the sliding menu.
 */
public abstract class HomeActivity extends AppCompatActivity implements SlidingMenu.OnOpenListener,
        SlidingMenu.OnOpenedListener, SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener {

    private static final String TAG = "HomeActivity";
    /**
     * Tag set on the splash view, so other code can find it by tag.
     */
    public static final String SPLASH_TAG = "splash";

    /**
     * Public and assigned outside this class; nothing here registers it.
     */
    public BroadcastReceiver loadLobbyUrlReceiver;
    private View splashView;
    private SlidingMenu slidingMenu;
    /**
     * An inner-class instance, so it uses this activity's fragment manager.
     */
    private final HomeFManager homeFManager = new HomeFManager();
    private TouchIdAutoClearDialogFragment touchIdAutoClearDialogFragment;
    private boolean sessionLoggedOut;
    private boolean fromLogin;

    /**
     * Subclasses build the screen here. Returning a SlidingMenu turns on the slider game controls;
     * any other view leaves slidingMenu null, and the slider methods then do nothing.
     */
    public abstract View initializeContentSingle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = initializeContentSingle();
        if (content instanceof SlidingMenu) {
            slidingMenu = (SlidingMenu) content;
        }
        setContentView(content);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Every setContentView call adds a new splash on top, and the field points to the newest
        // one.
        splashView = new View(this);
        splashView.setTag(SPLASH_TAG);
        splashView.setBackgroundColor(Color.WHITE);
        // A clickable splash takes the touches, so the content underneath cannot be used while it
        // is shown.
        splashView.setClickable(true);
        addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideSplashScreen() {
        isSplashVisble(false);
    }

    /**
     * Before setContentView there is no splash, so the call only logs.
     */
    public void isSplashVisble(boolean visible) {
        Log.i(TAG, "splash visible " + visible);
        if (splashView != null) {
            splashView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called once the app's state is valid (configs loaded); hands the loaded configs to onConfigObtained.
     */
    protected void initializeUI() {
        Log.i(TAG, "initializeUI");
        // Always uses the AppConfig singleton, whatever state it is in.
        onConfigObtained(AppConfig.instance());
    }

    public void onConfigObtained(AppConfig config) {
        Log.i(TAG, "onConfigObtained");
        // the configs may arrive after setContentView applied them: apply the loaded ones
        UiHelper.setStatusBarColor(this);
        UiHelper.setKensisiConfig(this);
        UiHelper.setKibanaEnableEventsConfig(this);
    }

    public void onSliderOpened(boolean animate) {
        Log.i(TAG, "onSliderOpened " + animate);
    }

    public void onSliderClosed() {
        Log.i(TAG, "onSliderClosed");
    }

    @Override
    public void onOpen() {
        Log.i(TAG, "slider opening");
    }

    @Override
    public void onOpened() {
        // A finished open counts as animated, so onSliderOpened receives true.
        onSliderOpened(true);
    }

    @Override
    public void onClose() {
        Log.i(TAG, "slider closing");
    }

    @Override
    public void onClosed() {
        onSliderClosed();
    }

    /**
     * The slider game can be opened only while the page allows it; a hidden game closes an open menu.
     */
    public void updateSliderVisibility(SliderGameDisplayable displayable) {
        // The displayable is read before the null check, so a null displayable fails even when
        // there is no sliding menu.
        boolean show = displayable.isShowSliderGame();
        if (slidingMenu == null) {
            return;
        }
        // Turning sliding off only stops the user from opening the menu; an open menu is closed by
        // the next step.
        slidingMenu.setSlidingEnabled(show);
        if (!show && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
    }

    public boolean isSliderGameOpened() {
        // False when there is no sliding menu.
        return slidingMenu != null && slidingMenu.isMenuShowing();
    }

    /**
     * Clears the lobby state kept by the web container before the app exits.
     */
    public void resetFlags(WebContainer webContainer) {
        if (webContainer != null) {
            // These lobby flags live on the web container. Clearing them makes a later start load
            // the lobby from the beginning.
            webContainer.isLobbyLoaded = false;
            webContainer.isLobbyLoadedForStateSwitch = false;
            webContainer.isInvalidStateLobbyLoaded = false;
            webContainer.isStateSwitchDone = false;
        }
        // The search history is static, so clearing it affects every WebContainer, and it is
        // cleared even when webContainer is null.
        WebContainer.searchHistory.clear();
        sessionLoggedOut = false;
        fromLogin = false;
    }

    public Fragment getFastLoginDialogFragment() {
        // Looks for the shown fragment by type, so the first FastLoginDialogFragment found is
        // returned, or null when there is none.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FastLoginDialogFragment) {
                return fragment;
            }
        }
        return null;
    }

    public TouchIdAutoClearDialogFragment getTouchIdAutoClearDialogFragment() {
        return touchIdAutoClearDialogFragment;
    }

    public void setTouchIdAutoClearDialogFragment(TouchIdAutoClearDialogFragment fragment) {
        touchIdAutoClearDialogFragment = fragment;
    }

    public boolean isSessionLoggedOut() {
        return sessionLoggedOut;
    }

    public void setSessionLoggedOut(boolean sessionLoggedOut) {
        this.sessionLoggedOut = sessionLoggedOut;
    }

    public boolean isFromLogin() {
        return fromLogin;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public int getPixelForDP(int dp) {
        // Rounds dp times density; 16 dp at density 1.5 gives 24 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public HomeFManager getHomeFManager() {
        return homeFManager;
    }

    public class HomeFManager {

        public void showDialogFragment(DialogFragment fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Showing a dialog fragment after state is saved would throw IllegalStateException, so
            // the dialog is logged and dropped instead.
            if (fragmentManager.isStateSaved()) {
                Log.e(TAG, "showDialogFragment: state already saved, " + fragment.getClass().getSimpleName() + " not shown");
                return;
            }
            // The simple class name is the fragment tag, which is how the fragment can be found
            // again later.
            fragment.show(fragmentManager, fragment.getClass().getSimpleName());
        }
    }
}
