package jp.co.selsato.jrqapp.data;

import java.util.ArrayList;
import java.util.List;

import app.checkin.constants.WebUrls;

/**
 * Holds application data in static fields.
 */
public class AppDataStore
{
    /** Authentication code for the user. */
    private static String authCode = "";

    /** User ID of the logged-in user. */
    private static String userId;

    /** Full name of the user. */
    private static String userName;

    /** User rank ("user_rank"). */
    private static int userRank = 1;

    /** Ride effect flag ("is_ride_effect"). */
    private static int rideEffect = 0;

    /** Login effect flag ("is_login_effect"). */
    private static int loginEffect;

    /** The user's meter flag ("meter"). */
    private static int meter;

    /** Status code. */
    private static int statusCode = 0;

    /** Whether check-in is enabled. */
    private static boolean checkinEnabled;

    /** Whether the QR check-in is enabled. */
    private static boolean qrEnabled;

    /** Stamp maximum bonus ("stamp_max_bonus"). */
    private static int stampMaxBonus = 0;

    /** JR connect status ("jr_connect_status"). */
    private static int connectStatus = 0;

    /** List of stamp collections. */
    private static List<StampCollection> stampCollections;

    /** Categories of the stamp collections. */
    private static CategoryList categories;

    /**
     * This list is null until setCheckinCampaignList is called, and reset does not clear it.
     */
    private static CheckinCampaignList checkinCampaignList;

    /** List of train reservations for the user. */
    private static List<TrainReservation> trainReservations = new ArrayList<>();

    /** Reward meter progress. */
    private static int meterProgress = 0;

    /** Display limit. */
    private static int displayLimit = WebUrls.DEFAULT_DISPLAY_LIMIT;

    /** Search text. */
    private static String searchText;

    /**
     * reset zeroes allStampCount, rideCount, rewardPoints and newCouponCount. badgeCount and
     * stampMaxAmount keep their values.
     */
    private static int allStampCount;
    private static int rideCount;
    private static int rewardPoints;
    private static int badgeCount;
    private static int newCouponCount;
    private static int stampMaxAmount;

    /**
     * These start null, and reset sets them to empty strings, so callers may see either value.
     */
    private static String rideStartDate;
    private static String erailStartDate;
    private static String erailEndDate;
    private static String rideEndDate;
    private static String latestReleaseDate;

    /**
     * reset sets reservationFlag false and doredoreSubstituteUrl to an empty string.
     * doredoreSubstituteUrl is null before the first reset or setDoredoreSubstituteUrl.
     */
    private static boolean reservationFlag;
    private static String doredoreSubstituteUrl;

    /**
     * Both lists start empty. Their setters store the caller's list reference, so later changes
     * through that reference show up here.
     */
    private static List<UrgentData> urgentList = new ArrayList<>();
    private static List<PromotionData> promotionList = new ArrayList<>();

    /** E-Rail point balance. */
    private static int eRailPoint;

    /** Train incident mode. */
    private static int mode;

    /** App version reported by the server. */
    private static String appVersion;

    /**
     * Returns the authentication code.
     * @return authCode
     */
    public String getAuthCode() {
        // Every accessor is an instance method over static fields, so all AppDataStore instances
        // read and write the same values.
        return AppDataStore.authCode;
    }

    /**
     * Returns the user ID.
     * @return userId
     */
    public String getUserId() {
        // userId is null until setUserId or reset runs; reset stores an empty string.
        return AppDataStore.userId;
    }

    /**
     * Returns the end date of this year's ride period.
     * @return rideEndDate
     */
    public String getRideEndDate() {
        return AppDataStore.rideEndDate;
    }

    /**
     * Returns the end date of this year's E-Rail point period.
     * @return erailEndDate
     */
    public String getErailEndDate() {
        return AppDataStore.erailEndDate;
    }

    /**
     * Returns the start date of this year's E-Rail point period.
     * @return erailStartDate
     */
    public String getErailStartDate() {
        return AppDataStore.erailStartDate;
    }

    /**
     * Returns the start date of this year's ride period.
     * @return rideStartDate
     */
    public String getRideStartDate() {
        return AppDataStore.rideStartDate;
    }

    /**
     * Returns the reward points.
     * @return rewardPoints
     */
    public int getRewardPoints() {
        return AppDataStore.rewardPoints;
    }

    /**
     * Returns the ride count.
     * @return rideCount
     */
    public int getRideCount() {
        return AppDataStore.rideCount;
    }

    /**
     * Returns the stamp maximum bonus.
     * @return stampMaxBonus
     */
    public int getStampMaxBonus() {
        return AppDataStore.stampMaxBonus;
    }

    /**
     * Reset application data.
     */
    public void reset() {
        // This clears session state. searchText, categories, checkinCampaignList, badgeCount and
        // stampMaxAmount are left as they were. userName becomes an empty string, not null.
        AppDataStore.userId = "";
        AppDataStore.userName = "";
        AppDataStore.userRank = 1;
        AppDataStore.rideEffect = 0;
        AppDataStore.loginEffect = 0;
        AppDataStore.meter = 0;
        AppDataStore.statusCode = 0;
        AppDataStore.checkinEnabled = false;
        AppDataStore.qrEnabled = false;
        AppDataStore.stampMaxBonus = 0;
        AppDataStore.authCode = "";
        AppDataStore.connectStatus = 0;
        // Fresh lists replace the old ones, so a list obtained earlier is not emptied by reset.
        AppDataStore.stampCollections = new ArrayList<>();
        AppDataStore.trainReservations = new ArrayList<>();
        AppDataStore.meterProgress = 0;
        // displayLimit returns to WebUrls.DEFAULT_DISPLAY_LIMIT, the same value it starts with.
        AppDataStore.displayLimit = WebUrls.DEFAULT_DISPLAY_LIMIT;
        AppDataStore.allStampCount = 0;
        AppDataStore.rideCount = 0;
        AppDataStore.rewardPoints = 0;
        AppDataStore.rideStartDate = "";
        AppDataStore.erailStartDate = "";
        AppDataStore.erailEndDate = "";
        AppDataStore.rideEndDate = "";
        AppDataStore.latestReleaseDate = "";
        AppDataStore.reservationFlag = false;
        AppDataStore.doredoreSubstituteUrl = "";
        AppDataStore.urgentList = new ArrayList<>();
        AppDataStore.promotionList = new ArrayList<>();
        AppDataStore.newCouponCount = 0;
    }

    /**
     * Sets the search text.
     * @param searchText Search text
     */
    public void setSearchText(String searchText) {
        AppDataStore.searchText = searchText;
    }

    /**
     * Sets the check-in campaign list.
     * @param list CheckinCampaignList
     */
    public void setCheckinCampaignList(CheckinCampaignList list) {
        AppDataStore.checkinCampaignList = list;
    }

    /**
     * Sets the full name of the user.
     * @param userName Full Name
     */
    public void setUserName(String userName) {
        AppDataStore.userName = userName;
    }

    /**
     * Sets the stamp collections.
     * @param list List of StampCollection
     */
    public void setStampCollections(List<StampCollection> list) {
        // The reference is stored as given. A null list makes getTotalStampCount and
        // getStampCollection throw NullPointerException.
        AppDataStore.stampCollections = list;
    }

    /**
     * Sets the categories.
     * @param list CategoryList
     */
    public void setCategories(CategoryList list) {
        AppDataStore.categories = list;
    }

    /**
     * Sets the doredore substitute URL.
     * @param doredoreSubstituteUrl URL
     */
    public void setDoredoreSubstituteUrl(String doredoreSubstituteUrl) {
        AppDataStore.doredoreSubstituteUrl = doredoreSubstituteUrl;
    }

    /**
     * Sets the meter flag.
     * @param meter Meter flag
     */
    public void setMeter(int meter) {
        AppDataStore.meter = meter;
    }

    /**
     * Sets the check-in enabled flag.
     * @param checkinEnabled Check-in enabled flag
     */
    public void setCheckinEnabled(boolean checkinEnabled) {
        AppDataStore.checkinEnabled = checkinEnabled;
    }

    /**
     * Sets the login effect flag.
     * @param loginEffect Login effect flag
     */
    public void setLoginEffect(int loginEffect) {
        AppDataStore.loginEffect = loginEffect;
    }

    /**
     * Sets the reservation flag.
     * @param reservationFlag Reservation flag
     */
    public void setReservationFlag(boolean reservationFlag) {
        AppDataStore.reservationFlag = reservationFlag;
    }

    /**
     * Sets the QR enabled flag.
     * @param qrEnabled QR enabled flag
     */
    public void setQrEnabled(boolean qrEnabled) {
        AppDataStore.qrEnabled = qrEnabled;
    }

    /**
     * Sets the status code.
     * @param statusCode Status Code
     */
    public void setStatusCode(int statusCode) {
        AppDataStore.statusCode = statusCode;
    }

    /**
     * Sets the ride effect flag.
     * @param rideEffect Ride effect flag
     */
    public void setRideEffect(int rideEffect) {
        AppDataStore.rideEffect = rideEffect;
    }

    /**
     * Sets the display limit.
     * @param displayLimit Display Limit
     */
    public void setDisplayLimit(int displayLimit) {
        // There is no range check, so zero or a negative value is stored as is.
        AppDataStore.displayLimit = displayLimit;
    }

    /**
     * Sets the JR connect status.
     * @param connectStatus Connect status
     */
    public void setConnectStatus(int connectStatus) {
        AppDataStore.connectStatus = connectStatus;
    }

    /**
     * Sets the latest release date.
     * @param latestReleaseDate Latest release date
     */
    public void setLatestReleaseDate(String latestReleaseDate) {
        AppDataStore.latestReleaseDate = latestReleaseDate;
    }

    /**
     * Returns the sum of all stamps in all stamp collections.
     * @return int
     */
    public int getTotalStampCount() {
        int total = 0;

        // stampCollections is null until reset or setStampCollections runs. For example,
        // collections holding 3 and 5 stamps give 8, and an empty list gives 0.
        for (int i = 0; i < AppDataStore.stampCollections.size(); i++) {
            total += AppDataStore.stampCollections.get(i).stamps.size();
        }
        return total;
    }

    /**
     * Sets the reward meter progress.
     * @param meterProgress Meter progress
     */
    public void setMeterProgress(int meterProgress) {
        // The progress is stored without a range check; reset returns it to 0.
        AppDataStore.meterProgress = meterProgress;
    }

    /**
     * Returns the check-in campaign list.
     * @return campaigns
     */
    public CheckinCampaignList getCheckinCampaignList() {
        return AppDataStore.checkinCampaignList;
    }

    /**
     * Sets the count of all the user's stamps.
     * @param allStampCount Count
     */
    public void setAllStampCount(int allStampCount) {
        AppDataStore.allStampCount = allStampCount;
    }

    /**
     * Sets the new coupon count.
     * @param newCouponCount New coupon count
     */
    public void setNewCouponCount(int newCouponCount) {
        AppDataStore.newCouponCount = newCouponCount;
    }

    /**
     * Returns the user's full name.
     * @return userName
     */
    public String getUserName() {
        return AppDataStore.userName;
    }

    /**
     * Returns the stamp collection with the given id.
     * @param  collectionId Collection Id
     * @return               StampCollection
     */
    public StampCollection getStampCollection(int collectionId) {
        for (int i = 0; i < AppDataStore.stampCollections.size(); i++) {
            // This is a linear search that returns the first collection with a matching id, or
            // null when none matches.
            if (AppDataStore.stampCollections.get(i).id == collectionId) {
                return AppDataStore.stampCollections.get(i);
            }
        }
        return null;
    }

    public void setPromotionList(List<PromotionData> promotionList) {
        AppDataStore.promotionList = promotionList;
    }

    /**
     * Returns stamp collections.
     * @return stampCollections
     */
    public List<StampCollection> getStampCollections() {
        // The stored list itself is returned, so changes made to it alter the shared state.
        return AppDataStore.stampCollections;
    }

    public void setUserRank(int userRank) {
        // userRank starts at 1, and reset restores 1.
        AppDataStore.userRank = userRank;
    }

    /**
     * Returns the stamp categories.
     * @return            categories
     */
    public CategoryList getCategories() {
        // This may return null until setCategories is called, since reset does not touch
        // categories.
        return AppDataStore.categories;
    }

    public void setTrainReservations(List<TrainReservation> trainReservations) {
        // The given reference is stored as is; a null argument makes getTrainReservations return
        // null.
        AppDataStore.trainReservations = trainReservations;
    }

    /**
     * Returns the doredore substitute URL.
     * @return doredoreSubstituteUrl
     */
    public String getDoredoreSubstituteUrl() {
        return AppDataStore.doredoreSubstituteUrl;
    }

    public void setBadgeCount(int badgeCount) {
        AppDataStore.badgeCount = badgeCount;
    }

    /**
     * Returns the meter flag.
     * @return meter
     */
    public int getMeter() {
        return AppDataStore.meter;
    }

    public void setStampMaxAmount(int stampMaxAmount) {
        AppDataStore.stampMaxAmount = stampMaxAmount;
    }

    /**
     * Returns the check-in enabled flag.
     * @return checkinEnabled
     */
    public boolean isCheckinEnabled() {
        // checkinEnabled is false at class load and after reset.
        return AppDataStore.checkinEnabled;
    }

    public void setUrgentList(List<UrgentData> urgentList) {
        // The given reference is stored; reset later swaps in a new empty list.
        AppDataStore.urgentList = urgentList;
    }

    /**
     * Returns the login effect flag.
     * @return loginEffect
     */
    public int getLoginEffect() {
        return AppDataStore.loginEffect;
    }

    /**
     * Sets the auth code.
     * @param authCode Auth Code
     */
    public void setAuthCode(String authCode) {
        // authCode starts as an empty string, and reset restores that.
        AppDataStore.authCode = authCode;
    }

    /**
     * Returns the last reservation state.
     * @return lastReservationState
     */
    public boolean isReservationFlag() {
        return AppDataStore.reservationFlag;
    }

    /**
     * Sets the user id.
     * @param userId UserId
     */
    public void setUserId(String userId) {
        AppDataStore.userId = userId;
    }

    /**
     * Returns the QR enabled flag.
     * @return qrEnabled
     */
    public boolean isQrEnabled() {
        // qrEnabled is false at class load and after reset.
        return AppDataStore.qrEnabled;
    }

    /**
     * Sets the end date of this year's ride period.
     * @param rideEndDate End date
     */
    public void setRideEndDate(String rideEndDate) {
        AppDataStore.rideEndDate = rideEndDate;
    }

    /**
     * Returns the status code.
     * @return statusCode
     */
    public int getStatusCode() {
        // statusCode starts at 0, and reset restores 0.
        return AppDataStore.statusCode;
    }

    /**
     * Sets the end date of this year's E-Rail point period.
     * @param erailEndDate End date
     */
    public void setErailEndDate(String erailEndDate) {
        AppDataStore.erailEndDate = erailEndDate;
    }

    /**
     * Returns the ride effect flag.
     * @return rideEffect
     */
    public int getRideEffect() {
        return AppDataStore.rideEffect;
    }

    /**
     * Sets the start date of this year's E-Rail point period.
     * @param erailStartDate Start date
     */
    public void setErailStartDate(String erailStartDate) {
        AppDataStore.erailStartDate = erailStartDate;
    }

    /**
     * Returns the display limit.
     * @return displayLimit
     */
    public int getDisplayLimit() {
        return AppDataStore.displayLimit;
    }

    /**
     * Sets the start date of this year's ride period.
     * @param rideStartDate Start date
     */
    public void setRideStartDate(String rideStartDate) {
        AppDataStore.rideStartDate = rideStartDate;
    }

    /**
     * Returns the JR connect status.
     * @return connectStatus
     */
    public int getConnectStatus() {
        return AppDataStore.connectStatus;
    }

    /**
     * Sets the reward points.
     * @param rewardPoints Points
     */
    public void setRewardPoints(int rewardPoints) {
        AppDataStore.rewardPoints = rewardPoints;
    }

    /**
     * Returns the latest release date.
     * @return latestReleaseDate
     */
    public String getLatestReleaseDate() {
        return AppDataStore.latestReleaseDate;
    }

    /**
     * Sets the ride count.
     * @param rideCount Count
     */
    public void setRideCount(int rideCount) {
        AppDataStore.rideCount = rideCount;
    }

    /**
     * Returns the reward meter progress.
     * @return meterProgress
     */
    public int getMeterProgress() {
        return AppDataStore.meterProgress;
    }

    /**
     * Sets the stamp maximum bonus.
     * @param stampMaxBonus Stamp maximum bonus
     */
    public void setStampMaxBonus(int stampMaxBonus) {
        // stampMaxBonus starts at 0, and reset restores 0.
        AppDataStore.stampMaxBonus = stampMaxBonus;
    }

    /**
     * Returns the count of all the user's stamps.
     * @return allStampCount
     */
    public int getAllStampCount() {
        return AppDataStore.allStampCount;
    }

    /**
     * Returns the new coupon count.
     * @return newCouponCount
     */
    public int getNewCouponCount() {
        return AppDataStore.newCouponCount;
    }

    /**
     * Returns the promotion data.
     * @return promotionList
     */
    public List<PromotionData> getPromotionList() {
        return AppDataStore.promotionList;
    }

    /**
     * Returns the user rank.
     * @return userRank
     */
    public int getUserRank() {
        return AppDataStore.userRank;
    }

    /**
     * Returns the train reservations.
     * @return trainReservations
     */
    public List<TrainReservation> getTrainReservations() {
        // This list starts empty, and the stored list itself is returned.
        return AppDataStore.trainReservations;
    }

    /**
     * Returns the badge count.
     * @return badgeCount
     */
    public int getBadgeCount() {
        return AppDataStore.badgeCount;
    }

    /**
     * Returns the stamp maximum amount.
     * @return stampMaxAmount
     */
    public int getStampMaxAmount() {
        return AppDataStore.stampMaxAmount;
    }

    public List<UrgentData> getUrgentList() {
        return AppDataStore.urgentList;
    }

    /**
     * Sets the E-Rail point balance.
     * @param eRailPoint Points
     */
    public void setERailPoint(int eRailPoint) {
        AppDataStore.eRailPoint = eRailPoint;
    }

    /**
     * Returns the E-Rail point balance.
     * @return eRailPoint
     */
    public int getBalanceErailCount() {
        return AppDataStore.eRailPoint;
    }

    /**
     * Sets the train incident mode.
     * @param mode Mode
     */
    public void setMode(int mode) {
        AppDataStore.mode = mode;
    }

    /**
     * Returns the train incident mode.
     * @return mode
     */
    public int getMode() {
        return AppDataStore.mode;
    }

    /**
     * Sets the app version.
     * @param appVersion App version
     */
    public void setAppVersion(String appVersion) {
        AppDataStore.appVersion = appVersion;
    }
}
