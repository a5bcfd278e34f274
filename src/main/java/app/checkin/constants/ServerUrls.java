/*
 * Builds full reservation-server endpoint URLs by putting one host in front of fixed action paths.
 * Every constant is a final string, fixed when the class loads.
 */
package app.checkin.constants;

public class ServerUrls {
    /**
     * Each concatenation below reads this value once while the class initializes. From then on the
     * final URLs are fixed strings, and nothing in this class changes the host again.
     */
    private static String BASE_URL = "https://reserve.rail.example";

    // 鉄道新規会員登録
    public static final String NEW_MEMBER_URL =
            BASE_URL + "/rail/smart/consumer/member/NewMemberSmartAction.do";

    public static final String TEMP_REGIST_COMPLETE_URL =
            BASE_URL + "/rail/smart/consumer/member/TempRegistComplete.do";

    public static final String USE_AGREEMENT_URL =
            BASE_URL + "/rail/smart/consumer/LoginSmartAction/useAgreement.do";
    /**
     * SP_APP_INIT_URL and the lettered constants G through L and N through R all build the same
     * SpAppInitAction.do URL, so choosing one over another never changes the endpoint. Editing one
     * path leaves the others as they are.
     */
    public static final String SP_APP_INIT_URL =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";

    public static final String PASSWORD_URL =
            BASE_URL + "/rail/smart/consumer/LoginSmartAction/passWord.do";
    public static final String SP_APP_INIT_URL_G =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";

    public static final String SP_APP_INIT_URL_H =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";
    public static final String SP_APP_INIT_URL_I =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";
    public static final String SP_APP_INIT_URL_J =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";
    public static final String SP_APP_INIT_URL_K =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";

    public static final String SP_APP_INIT_URL_L =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";
    /**
     * Same value as USE_AGREEMENT_URL, but the two are separate strings, so a change to one path
     * does not carry over to the other.
     */
    public static final String USE_AGREEMENT_URL_M =
            BASE_URL + "/rail/smart/consumer/LoginSmartAction/useAgreement.do";
    public static final String SP_APP_INIT_URL_N =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";

    public static final String SP_APP_INIT_URL_O =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";
    public static final String SP_APP_INIT_URL_P =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";

    public static final String SP_APP_INIT_URL_Q =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";
    public static final String SP_APP_INIT_URL_R =
            BASE_URL + "/rail/smart/consumer/SpAppInitAction.do";

}
