/*
 * Holds the app's shared constants as fields of an interface, which makes each one implicitly
 * public, static and final. They cover message and state keys, result and request codes, catalog
 * node ids, time thresholds and settings parameter names. Several values are built from other
 * constants, by string concatenation or by aliasing a main-group id, so changing a base constant
 * also changes the constants built from it.
 */
package com.dalmenia.betdroid_lib;

/**
 * @class BwinConstants
 * @description  An interface that holds the constants used in the application.
 *
 */
public interface BwinConstants
{

    /**
     * The literal 1.00 is exactly representable as a double, so equality checks against this value
     * give predictable results.
     */
    double INVALID_ODDS = 1.00D;
    String BRAND_REPLACEMENT_LABEL = "-*lable_www*-";
    String BRAND_REPLACEMENT_REFERENCE = "-*LabelWWWRef*-";

    String MESSAGE = "message";
    String INFO_MESSAGE = "info_message";
    String ERROR_MESSAGE = "error_message";
    String ERROR_ID = "error_id";
    String START_INTIALIZATION = "start_intialization";
    String TITLE_MESSAGE = "title_message";
    String STATUS_ID = "status_id";
    String ERROR_BUTTON_TEXT = "error_button_text";
    String USER_TOKEN = "userToken";
    String USER_NAME = "username";
    String SESSION_TOKEN = "sessionToken";
    String COMMON_NAME = "com.norvomex";
    /**
     * Concatenating two constant strings gives a compile-time constant that is inlined into
     * calling classes, so changing COMMON_NAME only reaches callers that are recompiled.
     */
    String RECEIVER = COMMON_NAME + ".RECEIVER";
    String RESULT_DATA_KEY = COMMON_NAME + ".RESULT_DATA_KEY";
    String LOCATION_DATA_EXTRA = COMMON_NAME + ".LOCATION_DATA_EXTRA";


    String WORKFLOW_TYPE = "workflowType";
    String LOAD_LOBBY_URL_AFTER_STATE_SWITCH = "load_lobby_url_after_state_switch";
    String DYNACON_INIT_COMPLETED = "dynacon_init_completed";
    String OPEN_LOGIN_PAGE = "open_login_page";
    String IS_VALID_STATE = "is_valid_State";
    String FASTLOGIN_DIALOG_FRAGMENT = "fast_dialog_fragment";
    String TOUCH_ID_FAILED = "touch_id_failed";

    String CURRENT_APPLICATION_FRAGMENT = "current_application_fragment";
    String CURRENT_CONTENT_FRAGMENT = "current_content_fragment";
    String CURRENT_DIALOG_FRAGMENT = "current_dialog_fragment";
    String EXTRA = "extra";
    String COMMA = ",";
    String FIRST_START_TUTORIAL = "first_start";
    /**
     * This has the same value as FIRST_START_TUTORIAL, so both names address the same entry in any
     * one key-value store.
     */
    String FIRST_START_SLIDER_GAME_PROMPTER = "first_start";

    /**
     * The result codes are 0 for success and 1 for failure, and callers compare against these
     * exact numbers.
     */
    int SUCCESS_RESULT = 0;
    int FAILURE_RESULT = 1;
    int SHARE_REQ_CODE = 7;

    String STATE_NA = "NA";


    String BINGO = "bingo";
    String CASINO = "casino";
    String SPORTS = "sports";

    String LOCATION_FETCH_DONE = "location_fetch_done";


    String ANDROID_APK_EXTENSION = ".apk";
    String PDF_EXTENSION = ".pdf";


    int POS_REQUEST_ATTEMPTS = 2;
    int POS_IP_REQUEST_ATTEMPTS = 4;


    int MAX_FEEDBACK_LENGTH = 250;
    int MIN_FEEDBACK_LENGTH = 3;

     /**
      * These names are lower-case, yet like every field here they are still public static final
      * constants.
      */
     String ipaddressAction = "ipAddressAction";
     String ipaddressChange = "ipAddresschange";
     String ipaddressUnreigster = "ipAddressUnregister";

    String VENDOR_NAME = "bwin";


    String VENDOR_TRACKING_PROTOCOL = "bwinex";
    String VENDOR_TRACKING_PROTOCOL_BWIN_BE = "bepgenapp";

    String STATS_PATH_EVENTS = "Events/";
    String STATS_PATH_LEAGUES = "Leagues/";

    // Catalog nodes IDs
    /*
    Main Group_ID    = 1
    All games        =-1
    undefined nodes =-3
    OTHER             = 0*/

    Long MG_MAIN_ID = 1l;
    /**
     * These ids are boxed Long values, so == compares object references. Autoboxing caches values
     * from -128 to 127, which makes == work by chance for -1, -3, 0 and 1, but not reliably for
     * 10000 or -2000000. Use equals instead.
     */
    Long MG_ALL_ID = -1l;
    Long MG_UNDEFINED_ID = -3l;
    Long MG_OTHER_ID = 0l;

    /**
     * The highlights group reuses MG_OTHER_ID, which is 0, and the all-regions id reuses
     * MG_ALL_ID, which is -1.
     */
    Long LIVE_PAGE_HIGHLIGHTS_GROUP_ID = MG_OTHER_ID;
    Long LIVE_PAGE_VIDEO_GROUP_ID = 10000l;
    Long LIVE_REGION_ALL = MG_ALL_ID;
    Long LIVE_REGION_UNDEFINED = -2000000l;

    int BUBBLE_TOOLTIP_EFFORTS = 3;

    /**
     * The time thresholds work out to 600, 3600 and 60 seconds.
     */
    int EVENT_STATUS_HIGHLIGHT_SEC = 10 * 60; //10 minutes;
    int EVENT_STATUS_START_IN_SEC = 60 * 60; //60 minutes;
    int EVENT_STATUS_STARTING_NOW_SEC = 60; // 1 minute;


    String PARAM_NAME_USER_SETTINGS = "UserSettings";
    String PARAM_NAME_VALUE = "value";
    String PARAM_NAME_ODDS_FORMAT = "generalOddsFormat";
    String PARAM_NAME_DEFAULT_STAKE = "betslipDefaultStake";
    String PARAM_NAME_ADDITIONAL_STAKE = "betslipAdditionalStakes";
    String PARAM_NAME_ACCEPT_ODDS_CHANGES = "betslipAcceptOddChanges";
    String PARAM_NAME_NOTIFICATION_SMS = "betslipNotification.betslipNotificationSMS";
    String PARAM_NAME_NOTIFICATION_EMAIL = "betslipNotification.betslipNotificationEmail";
    String PARAM_NAME_LANG = "lang";

    String PARAM_NAME_KEY = "key";
    String PARAM_NAME_EARLY_PAYOUT_CHANGES = "acceptEPValueChanges";
    String PARAM_NAME_SKIP_CONFIRM_PLACE_BET = "mobileBetSlipNextButtonSkipDisplay";



    String PARAM_FINISH_COUNTRY_ALERT_SCREEN = "finishCountryAlertScreen";

    String PARAM_LOGIN_SSO_TOKEN = "loginSsoToken";
    String PARAM_LOGIN_WORKFLOW_14 = "workflow14";
    String PARAM_LOGIN_WORKFLOW_TYPE = "loginWorkflowType";
    String CASHIER_URL = "cashisr_url";
    String CASHIER_REQ_DATA = "RedirectValue";


    long ON_CLICK_ACTION_DELAY = 100l;



}
