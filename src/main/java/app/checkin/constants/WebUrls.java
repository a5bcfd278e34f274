/*
 * Gathers the app's web API endpoints, request codes, preference key names, flag values and
 * settings-row positions as public static fields. None of them is final, so any class can reassign
 * one at runtime and every reader then sees the new value. Several request codes and preference
 * keys share a value, so equal numbers or strings stand for the same thing wherever they are
 * compared or stored.
 */
package app.checkin.constants;

public class WebUrls {
    // アカウント
    public static String REGISTER_URL = "https://app.rail.example/app/register";
    /**
     * Every URL here is a full literal on one host with no shared base, so moving to another host
     * means editing each string. The account, information, check-in and coupon endpoints sit under
     * /app/, and the reservation-link ones sit under /rail/.
     */
    public static String LOGIN_URL = "https://app.rail.example/app/login";
    public static String SETTING_URL = "https://app.rail.example/app/setting";
    public static String LOT_DRAW_URL = "https://app.rail.example/app/lot/draw";
    public static String PRESENT_LIST_URL = "https://app.rail.example/app/present/get_list";
    public static String PRESENT_APPLY_URL = "https://app.rail.example/app/present/apply";
    public static String RESERVATION_THANKS_URL = "https://app.rail.example/app/reservation/view_thanks";
    public static String LOGIN_THANKS_URL = "https://app.rail.example/app/login/view_thanks";

    // お知らせ
    public static String INFORMATION_URL = "https://app.rail.example/app/information";

    // チェックイン
    public static String CHECKIN_CAMPAIGN_LIST_URL = "https://app.rail.example/app/checkin/campaign/list";
    public static String CHECKIN_CAMPAIGN_DETAIL_URL = "https://app.rail.example/app/checkin/campaign/detail";
    public static String CHECKIN_POINT_DETAIL_URL = "https://app.rail.example/app/checkin/point/detail";
    public static String CHECKIN_ENTER_URL = "https://app.rail.example/app/checkin/enter";

    // クーポン
    public static String COUPON_LIST_URL = "https://app.rail.example/app/coupon/list";
    public static String COUPON_DETAIL_URL = "https://app.rail.example/app/coupon/detail";
    public static String COUPON_USE_URL = "https://app.rail.example/app/coupon/use";

    // 予約連携
    public static String RAIL_LOGIN_URL = "https://app.rail.example/rail/login";
    public static String RAIL_LOGOUT_URL = "https://app.rail.example/rail/logout";
    public static String TRAIN_RESERVATION_LIST_URL = "https://app.rail.example/rail/get_train_reservation_list";
    public static String E_RAIL_POINT_URL = "https://app.rail.example/rail/get_e_rail_point";
    public static String RAIL_USER_TRANSFER_URL = "https://app.rail.example/rail/user/transfer";

    public static String FRAGMENT_ID_01 = "f_01";
    public static String FRAGMENT_ID_02 = "f_02";
    public static String FRAGMENT_ID_03 = "f_03";

    //アプリバージョン
    public static String APP_VERSION = "1.16.6.0";

    /**
     * 1A, 1D and 1I are all 1, and H is 0. Results carrying these codes cannot be told apart by
     * code alone. FLAG_ON and FLAG_OFF are the values of the server's on/off flags.
     */
    public static int REQUEST_CODE_1A = 1;
    /**
     * FLAG_ON and FLAG_OFF hold the same values as REQUEST_CODE_1A and REQUEST_CODE_H, so a flag
     * and a request code can compare equal; only context keeps the two uses apart.
     */
    public static int FLAG_ON = 1;
    /**
     * Beyond the codes already noted, 2A and 2J are both 2, 3 and 3K are both 3, 5 and 5M are both
     * 5, and 7 and 7O are both 7. An int comparison cannot tell the two codes of any of these
     * pairs apart.
     */
    public static int REQUEST_CODE_2A = 2;
    public static int FLAG_OFF = 0;
    public static String PREF_KEY_SPICG = "spicg";

    public static int REQUEST_CODE_1D = 1;
    public static String PREF_KEY_SPRAE = "sprae";
    public static int REQUEST_CODE_3 = 3;
    public static String PREF_KEY_SPRAH = "sprah";
    public static int REQUEST_CODE_5 = 5;
    public static String PREF_KEY_SPRAM = "spram";
    public static int REQUEST_CODE_7 = 7;
    public static String PREF_KEY_SPSICD = "spsicd";
    /**
     * This code shares 0 with FLAG_OFF, DEFAULT_DISPLAY_LIMIT and the default of any int field
     * never set, such as ApiResult's request code.
     */
    public static int REQUEST_CODE_H = 0;
    /**
     * PREF_KIYAKU_VERSION, PREF_KIYAKU_VERSION_2 and PREF_KIYAKU_VERSION_3 hold the same
     * "kiyaku_version" string, so reading or writing through any of them reaches one and the same
     * key.
     */
    public static String PREF_KIYAKU_VERSION = "kiyaku_version";

    public static int REQUEST_CODE_1I = 1;
    public static String PREF_KEY_SPQTV = "spqtv";
    public static int REQUEST_CODE_2J = 2;
    public static String PREF_KIYAKU_VERSION_2 = "kiyaku_version";

    public static int REQUEST_CODE_3K = 3;
    /**
     * PREF_QP_KIYAKU_VERSION and PREF_QP_TERMS_VERSION are different strings, so they name two
     * separate keys.
     */
    public static String PREF_QP_KIYAKU_VERSION = "qp_kiyaku_version";
    public static int REQUEST_CODE_4 = 4;
    public static String PREF_FORCE_RETURN = "force_return";

    public static int REQUEST_CODE_5M = 5;
    public static String PREF_KIYAKU_VERSION_3 = "kiyaku_version";
    public static int REQUEST_CODE_6 = 6;
    public static String PREF_QP_TERMS_VERSION = "qp_terms_version";
    public static int REQUEST_CODE_7O = 7;
    public static String PREF_QP_TERMS_FLAG = "qp_terms_flag";
    public static int REQUEST_CODE_8 = 8;
    public static String PREF_QP_TERMS_BACK_FLAG = "qp_terms_back_flag";
    public static int REQUEST_CODE_9 = 9;
    public static String PREF_QP_TERMS_FLAG_FROM_JR_LOGIN = "qp_terms_flag_from_jr_login";
    public static int REQUEST_CODE_10 = 10;
    /**
     * CheckinCampaignAdapter's image loaders take this id plus the row position.
     */
    public static int IMAGE_LOADER_ID_BASE = 1000;
    /**
     * The numbered codes stop at 20, well below IMAGE_LOADER_ID_BASE. Loader ids built from it
     * (1000 for row 0, 1007 for row 7) cannot equal a request code while positions stay
     * non-negative and these values are left unchanged.
     */
    public static int REQUEST_CODE_11 = 11;
    public static int REQUEST_CODE_12 = 12;
    public static int REQUEST_CODE_13 = 13;
    public static int REQUEST_CODE_14 = 14;
    public static int REQUEST_CODE_15 = 15;
    public static int REQUEST_CODE_16 = 16;
    public static int REQUEST_CODE_17 = 17;
    public static int REQUEST_CODE_18 = 18;
    public static int REQUEST_CODE_19 = 19;
    public static int REQUEST_CODE_20 = 20;

    public static int DEFAULT_DISPLAY_LIMIT = 0;

    // 設定画面: ITEM_* is a row's position, and MENU_* is the same row as SettingAdapter names it.
    public static int ITEM_LOGIN = 0;
    public static int ITEM_NOTIFICATION = 1;
    public static int ITEM_SECTION_HEADER = 2;
    public static int ITEM_MODIFY_PROFILE = 3;
    public static int ITEM_CREDIT_CARD = 4;
    public static int ITEM_SUGOCA = 5;
    public static int ITEM_EX_MEMBER = 6;
    public static int ITEM_SUGOCA_HISTORY = 7;
    public static int ITEM_REGISTRATION_LIST = 8;
    public static int ITEM_APP_INFO = 9;
    public static int ITEM_HOW_TO_USE = 10;
    public static int ITEM_POINT_APP = 11;
    public static int ITEM_EXPRESS_BOOKING = 12;
    public static int ITEM_FAQ = 13;
    public static int ITEM_INQUIRY = 14;
    public static int ITEM_NET_RESERVATION = 15;
    public static int ITEM_SMART_RESERVATION = 16;
    public static int ITEM_BARRIER_FREE = 17;
    public static int ITEM_APP_TERMS = 18;
    public static int ITEM_WEB_AGREEMENT = 19;
    public static int ITEM_APP_VERSION = 20;
    /**
     * Each MENU_ field copies its ITEM_ value once, when the class initializes. Because ITEM_
     * fields are not final, reassigning one later leaves its MENU_ twin at the old position. The
     * 21 positions run from 0 to 20 with no gaps or repeats; for example, MENU_FAQ and ITEM_FAQ
     * both read 13.
     */
    public static int MENU_LOGIN = ITEM_LOGIN;
    public static int MENU_PUSH_SETTINGS = ITEM_NOTIFICATION;
    public static int MENU_REMEMBER_ALERT = ITEM_SECTION_HEADER;
    public static int MENU_MEMBER_INFO = ITEM_MODIFY_PROFILE;
    public static int MENU_CREDIT_CARD = ITEM_CREDIT_CARD;
    public static int MENU_SUGOCA_REGISTER = ITEM_SUGOCA;
    public static int MENU_EX_LINKAGE = ITEM_EX_MEMBER;
    public static int MENU_SUGOCA_HISTORY = ITEM_SUGOCA_HISTORY;
    public static int MENU_RESERVATION_INQUIRY = ITEM_REGISTRATION_LIST;
    public static int MENU_APP_USAGE_HISTORY = ITEM_APP_INFO;
    public static int MENU_HOW_TO_USE = ITEM_HOW_TO_USE;
    public static int MENU_SERVICE_INFO = ITEM_POINT_APP;
    public static int MENU_EX_SERVICE = ITEM_EXPRESS_BOOKING;
    public static int MENU_FAQ = ITEM_FAQ;
    public static int MENU_INQUIRY = ITEM_INQUIRY;
    public static int MENU_RESERVATION_DRAFT = ITEM_NET_RESERVATION;
    public static int MENU_RESERVATION_NOTES = ITEM_SMART_RESERVATION;
    public static int MENU_ACCESSIBILITY_INFO = ITEM_BARRIER_FREE;
    public static int MENU_APP_TERMS = ITEM_APP_TERMS;
    public static int MENU_RESERVATION_TERMS = ITEM_WEB_AGREEMENT;
    public static int MENU_APP_VERSION = ITEM_APP_VERSION;
}
