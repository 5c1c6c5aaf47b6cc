/*
 * Reacts to web-container messages whose eventName matches "LanguageUpdated" in any letter case.
 * It stores the new language and pushes it to the locale, the tracker and the slider game. It then
 * refreshes the site core data on a background thread. Messages with other event names, an empty
 * language or malformed JSON change nothing, and JSON errors are only printed.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.pos.PosManager;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.util.BwinLanguage;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.StringHelper;
import com.dalmenia.slidergamelib.SliderGameManager;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

public class LanguageSwitchHandler extends WebContainerInterface {

	private static final String TAG = "LanguageSwitchHandler";
	private static final String LANGUAGE_SWITCH_EVENT = "LanguageUpdated";
    private static final String ROUTE_VALUE = "routeValue";
    private static final String NEW_LANGUAGE = "newLanguage";

	private HomeActivity mHomeActivity;


	public LanguageSwitchHandler(HomeActivity activity) {
		mHomeActivity = activity;
	}

	@Override
	public void messageFromWeb(JSONObject message) {
		if(!isLanguageSwitchEvent(message)) {
			return;
		}
		try {
			JSONObject parameters = message.getJSONObject("parameters");
			String newLang;
			// routeValue wins when both keys are present. If neither key exists, getString throws,
			// and the exception is caught below.
			if (parameters.has(ROUTE_VALUE)) {
				newLang = parameters.getString(ROUTE_VALUE);
			} else {
				newLang = parameters.getString(NEW_LANGUAGE);
			}
			// An empty value returns without touching preferences or the locale.
			if(!StringHelper.isEmptyString(newLang)) {
				Prefs.setWebLangPref(mHomeActivity, newLang);
				BwinLanguage.updateLocale(mHomeActivity);
				TrackerHandler.getInstance().updateLanguage();
				SliderGameManager.changeLocale(LocaleHelper.getCurrentLanguage());

				// The refresh runs on a new, unpooled thread, so messageFromWeb returns before the
				// refresh completes.
				new Thread(new Runnable() {
					@Override
					public void run() {    //always refresh site core data on language change
						BetdroidApplication.instance().setSiteCoreData(PosManager.instance().getSiteCoreData());
					}
				}).start();

			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private boolean isLanguageSwitchEvent(JSONObject message){
		try {
			String eventName = message.getString("eventName");
			return eventName.equalsIgnoreCase(LANGUAGE_SWITCH_EVENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isValidCCB(String ccbDomain) {
		return false;
	}

}
