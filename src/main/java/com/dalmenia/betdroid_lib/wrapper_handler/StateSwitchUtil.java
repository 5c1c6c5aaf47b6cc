package com.dalmenia.betdroid_lib.wrapper_handler;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainer;

/**
 * Resets what belongs to the old state on a state switch: the new lobby is not loaded yet, and the
 * web view's cookies were cleared, so the user is logged out.
 */
public class StateSwitchUtil {

    public static void resetFlags(HomeActivityWrapper activity) {
        WebContainer webContainer = activity.webContainer;
        webContainer.isLobbyLoaded = false;
        webContainer.isLobbyLoadedForStateSwitch = false;
        webContainer.isInvalidStateLobbyLoaded = false;
        BetdroidApplication.instance().setAppinitilized(false);
        BetdroidApplication.instance().setWebEngineInitialized(false);
        InterceptorLoginHandler.isLoggedIn = false;
        Session.instance().setAuthorized(false);
        Session.instance().expire();
    }
}
