/*
 * Holds the Japanese user-facing text of the check-in app as public static String fields, one per
 * message, loosely grouped by screen: terms and login, points and settings, errors, check-in,
 * stamps and gifts. Nothing here computes or formats anything; callers read a field by name and
 * show its text as it stands. The fields are not final, so they are not compile-time constants.
 * Each read therefore goes to this class at run time, and any code may assign a new value that
 * every later reader then sees.
 */
package app.checkin.constants;

/**
 * The class declares no methods or constructors beyond the implicit default one. Every field gets
 * its value once, when the class is first loaded, in declaration order.
 */
public class AppMessages {
	public static String stampCouponInfo =
			"特定のスタンプシートをコンプリートしたり、チェックインなどの条件を満たすことで、対応箇所で利用できる割引券などを獲得できます。";
	public static String qrScanPrompt =
			"QRコードをスキャン";
	/**
	 * Built from two literals joined with +. The embedded \n splits the sentence onto two lines,
	 * so the view showing it must allow more than one line.
	 */
	public static String appTermsConsent =
			 "サンプル鉄道公式アプリをご利用いただくには、\n"
	        +"利用規約への同意が必要です。";
	public static String qrFrameNotice =
			 "専用のQRコードを枠線内に入れると\n"
			+"デジタルギフトやスタンプが取得できます。";
	public static String memberLoginPrompt =
			 "サンプル鉄道Web会員への登録がお済みの方はログインしてください。\n\n"
			+"登録されていない方は、会員登録をしてご利用ください。";
	/**
	 * Holds exactly the same text as termsUpdatedAlert below. Changing one leaves the other as it
	 * was, so both must be edited to keep them alike.
	 */
	public static String termsUpdated=
		    "利用規約が更新されています。";
	public static String memberInfoPrompt=
			"サンプル鉄道Web会員情報を入力してください。";
	 
	public static String termsUpdatedAlert =
		    "利用規約が更新されています。";
	public static String forgotPassword =
			"※パスワードを忘れた方";
	
	public static String notLoggedIn =
			"ログインしていません。";
	public static String pointsRemaining =
			"サンプル鉄道キューポ残高";
	public static String featureRestricted =
			"※機能に制限があります。";
	public static String pointsEarned =
			"サンプル鉄道キューポゲット！";
	public static String deviceChanged =
			"機種変更されておりますので、新しい端末でご利用ください。";
	/**
	 * The second line starts with a full-width space rather than an ASCII one. In Japanese text
	 * this gives a one-character indent below the first line.
	 */
	public static String pointsNextDay =
			 "※獲得したサンプル鉄道キューポは\n"
			+"　翌日加算されます。";
	public static String newVersionAvailable = 
            "新しいバージョンがあります。ストアよりダウンロードしてください。";
	public static String appSettings = 
            "アプリ設定";
    public static String pushSettings = 
            "プッシュ配信受取設定";
    public static String pushNotifyInfo = 
            "サンプル鉄道からのお知らせをプッシュ通知で定期的に配信いたします。";
    
    public static String loginLabel = 
            "サンプル鉄道Web会員ログイン";
    public static String logoutLabel = 
            "サンプル鉄道Web会員ログアウト";
    public static String logoutWarning = 
            "ログアウトするとアプリの機能が制限され、列車予約、サンプル鉄道キューポ獲得、キャンペーン応募等ができなくなります。";
    
    public static String howToUse = 
            "サンプル鉄道アプリの使い方";
    public static String faq = 
            "よくあるご質問";
    public static String inquiry = 
            "お問い合わせ";
    public static String pointsApp = 
            "サンプル鉄道キューポアプリ";
    public static String exService = 
            "ＥＸサービス";
    
    public static String appTerms = 
            "サンプル鉄道アプリ利用規約";
    public static String reservationTerms = 
            "サンプル鉄道インターネット列車予約利用規約";
    public static String appVersion = 
            "アプリバージョン";
    
    public static String memberInfoChange = 
            "会員情報変更";
    public static String creditCardRegister = 
            "クレジットカード登録・変更";
    public static String sugocaRegister = 
            "SUGOCA登録・変更";
    public static String exLinkage = 
            "ＥＸサービス会員ID連携・照会";
    
    public static String radioAdvice = 
            "電波状況の良いところでお使いください。";
    
    public static String sugocaHistory = 
            "SUGOCA利用履歴";
    public static String serverMaintenance = 
            "サーバーが混み合っています。しばらく経ってからご利用ください。";
    public static String reservationDraft = 
            "インターネット列車予約ご利用案内";
    public static String loginError = 
            "ログイン情報に誤りがあります。";
    public static String unavailableProducts = 
            "アプリで予約いただけない商品もあります。";
    public static String authError = 
            "サンプル鉄道Web会員の認証エラーが発生しました。再度ログインしてください。";
    public static String reservationNotes = 
            "インターネット列車予約ご利用上の注意";
    public static String serverError = 
            "サーバーでエラーが発生しました。しばらく時間を置いてご利用ください";
    
    

    public static String accessibilityInfo = 
            "駅バリアフリー設備のご案内";
    public static String browserLaunch = 
            "ブラウザを起動します。よろしいですか？";
    public static String reservationInquiry = 
            "予約照会";
    
    public static String loginlessNotice = 
            "ログインせずにご利用頂く場合、アプリ内の機能に一部制限がございますのでご注意ください。";
    
    public static String appUsageHistory = 
            "サンプル鉄道アプリ利用履歴";
    
    public static String registrationRequired = 
            "この機能をご利用いただくためには、サンプル鉄道Web会員登録が必要です。";
    public static String startupAlert = 
            "起動アラート";
    public static String locationEnable = 
            "位置情報を有効にしてご利用ください。";
    /**
     * The \n forces the break after the first clause instead of leaving line wrapping to the view.
     */
    public static String dailyReminder = 
            "1日1回起動忘れ防止のための\nアラートを表示します。";
    public static String locationFeature = 
            "位置情報を利用する機能となっております。\n端末の設定より、位置情報の利用の許可をお願いします。";
    /**
     * The escaped double quotes put literal quote marks around the app name in the shown text.
     */
    public static String pushNotifyConsent =
            "\"サンプル鉄道アプリ\"はあなたにプッシュ通知を送信します。よろしいですか？";
    public static String checkinOutOfRange = 
            "チェックイン範囲外です。地図で範囲を確認し、実行してください。";
    public static String notificationSettingsHint = 
            "設定＞通知＞サンプル鉄道より通知を許可をONにして下さい。";
    public static String checkinFailed = 
            "チェックインに失敗しました。位置情報の利用の許可いただき、位置情報が取得できる場所でご利用ください。";
    public static String pointsTargetNote = 
            "※アプリ経由の予約・変更、乗車で獲得したサンプル鉄道キューポが対象です。";
    public static String locationInvalid = 
            "位置情報が不正です。";
    public static String favoriteStation = 
            "お気に入り駅";
    public static String checkinAdded = 
            "チェックイン機能が追加されました！";
    public static String notice = 
            "お知らせ";
    public static String checkinExplanation = 
            "チェックインとは、地図で指定された地点で「チェックイン」をしていただくと、回数などに応じて、スタンプやサンプル鉄道キューポをもらうことができる機能です。\nキャンペーンごとに設定された地点をコンプリートすると豪華商品が当たる抽選等も実施します。";
    public static String noticeDetails = 
            "お知らせ詳細";
    /**
     * Four literals joined into one string, the first three each ending in \n, so it shows as four
     * lines. The last line is a yes/no question, so the text reads as a confirmation prompt.
     */
    public static String logoutWarningDetail= 
            "ログアウト状態の場合、列車予約等の機能が利用できません。\n"
            + "また、機種変更等でアプリを再度インストールする場合は、旧機種でログイン状態のまま新機種でログインしてください。\n"
            + "旧機種でログアウトした状態で新機種でログインしてもスタンプなどの情報は引き継がれませんのでご注意ください。\n"
            + "ログアウトしますか？";
    
    public static String premium =
    		"プレゼント";
    public static String imageDownloadFailed =
    		"画像のダウンロードが失敗しました。";

    public static String campaignPoints =
    		"応募期間中の\n通算サンプル鉄道キューポ";
    public static String appFeatures =
    		"アプリの特徴";
    
    public static String points =
    		"ポイント";
    public static String checkinStamp =
    		"チェックインや1日1回のトリップスタートを押すだけで、サンプル鉄道キューポやスタンプがもらえます。";
    public static String reservationPoints =
    		"※アプリ経由の予約で獲得されたサンプル鉄道キューポ";
    public static String collectStamps =
    		"スタンプを集めましょう！";
    public static String checkinAllClear = 
    		"チェックイン 全箇所クリア";
    public static String stampRewards =
    		"アプリから列車を予約していただくと、乗車回数や獲得したサンプル鉄道キューポに応じてスタンプがもらえます。";
    /**
     * Shares its first line with checkinAllClearCongrats two fields below; only the second line
     * after the \n differs between the two.
     */
    public static String checkinAllClearDone =
    		"チェックイン 全箇所クリア達成です！\nサンプル鉄道Web会員様は全箇所クリアユーザー様限定のプレゼントに応募できます。";
    public static String runCheckin =
    		"チェックインを実行しましょう！";
    public static String checkinAllClearCongrats =
    		"チェックイン 全箇所クリア達成です！\nおめでとうございます！";
    public static String checkinAreaInfo =
    		"チェックインエリアでチェックインを実行することで、回数に応じたスタンプやサンプル鉄道キューポがもらえます。";
    public static String campaignDetails =
    		"キャンペーン詳細";
    public static String targetPremium =
    		"プレゼントをゲット！";
    public static String digitalGift =
    		"デジタルギフト";
    public static String premiumLottery =
    		"プレゼントページで表示されている期間のサンプル鉄道キューポの獲得数に応じて、プレゼント抽選にエントリーできます！";
    public static String digitalGiftDetails =
    		"デジタルギフト詳細";
    public static String getDigitalGift =
    		"デジタルギフトを獲得しましょう！";
    /**
     * Last field of the class. No field refers to another, so new messages can be added anywhere
     * without changing how the others are initialised.
     */
    public static String checkinCamera =
    		"チェックインカメラ";

}
