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

    /** Mode for screen display. */
    private static int displayMode = 1;

    /** Sort order. */
    private static int sortOrder = 0;

    /** ID of the currently selected stamp collection. */
    private static int selectedId;

    /** Index of the currently selected stamp collection. */
    private static int selectedIndex;

    /** Status code. */
    private static int statusCode = 0;

    /** Loaded flag. */
    private static boolean loaded;

    /** Flag to indicate if the app is in a refreshing state. */
    private static boolean refreshing;

    /** Filter type. */
    private static int filterType = 0;

    /** Retry count. */
    private static int retryCount = 0;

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

    /** Offset. */
    private static int offset = 0;

    /** Display limit. */
    private static int displayLimit = WebUrls.DEFAULT_DISPLAY_LIMIT;

    /** Search text. */
    private static String searchText;

    /**
     * reset zeroes ticketCount, rideCount, rewardPoints and pendingCount. badgeCount and
     * totalPoints keep their values.
     */
    private static int ticketCount;
    private static int rideCount;
    private static int rewardPoints;
    private static int badgeCount;
    private static int pendingCount;
    private static int totalPoints;

    /**
     * These start null, and reset sets them to empty strings, so callers may see either value.
     */
    private static String orderNumber;
    private static String fromStation;
    private static String toStation;
    private static String departureTime;
    private static String reservedTime;

    /**
     * reset sets reservationFlag false and lastMessage to an empty string. lastMessage is null
     * before the first reset or setLastMessage.
     */
    private static boolean reservationFlag;
    private static String lastMessage;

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
     * Returns the departure time of the last reservation.
     * @return departureTime
     */
    public String getDepartureTime() {
        return AppDataStore.departureTime;
    }

    /**
     * Returns the to station of the last reservation.
     * @return toStation
     */
    public String getToStation() {
        return AppDataStore.toStation;
    }

    /**
     * Returns the from station of the last reservation.
     * @return fromStation
     */
    public String getFromStation() {
        return AppDataStore.fromStation;
    }

    /**
     * Returns the order number of the last reservation.
     * @return orderNumber
     */
    public String getOrderNumber() {
        return AppDataStore.orderNumber;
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
     * Returns the filter type.
     * @return filterType
     */
    public int getFilterType() {
        return AppDataStore.filterType;
    }

    /**
     * Reset application data.
     */
    public void reset() {
        // This clears session state. searchText, categories, checkinCampaignList, badgeCount and
        // totalPoints are left as they were. userName becomes an empty string, not null.
        AppDataStore.userId = "";
        AppDataStore.userName = "";
        AppDataStore.displayMode = 1;
        AppDataStore.sortOrder = 0;
        AppDataStore.selectedId = 0;
        AppDataStore.selectedIndex = 0;
        AppDataStore.statusCode = 0;
        AppDataStore.loaded = false;
        AppDataStore.refreshing = false;
        AppDataStore.filterType = 0;
        AppDataStore.authCode = "";
        AppDataStore.retryCount = 0;
        // Fresh lists replace the old ones, so a list obtained earlier is not emptied by reset.
        AppDataStore.stampCollections = new ArrayList<>();
        AppDataStore.trainReservations = new ArrayList<>();
        AppDataStore.offset = 0;
        // displayLimit returns to WebUrls.DEFAULT_DISPLAY_LIMIT, the same value it starts with.
        AppDataStore.displayLimit = WebUrls.DEFAULT_DISPLAY_LIMIT;
        AppDataStore.ticketCount = 0;
        AppDataStore.rideCount = 0;
        AppDataStore.rewardPoints = 0;
        AppDataStore.orderNumber = "";
        AppDataStore.fromStation = "";
        AppDataStore.toStation = "";
        AppDataStore.departureTime = "";
        AppDataStore.reservedTime = "";
        AppDataStore.reservationFlag = false;
        AppDataStore.lastMessage = "";
        AppDataStore.urgentList = new ArrayList<>();
        AppDataStore.promotionList = new ArrayList<>();
        AppDataStore.pendingCount = 0;
    }

    /**
     * Sets the search text.
     * @param s Search text
     */
    public void setSearchText(String s) {
        AppDataStore.searchText = s;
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
     * @param s Full Name
     */
    public void setUserName(String s) {
        AppDataStore.userName = s;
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
     * Sets the last message.
     * @param s Message
     */
    public void setLastMessage(String s) {
        AppDataStore.lastMessage = s;
    }

    /**
     * Sets the last selected index.
     * @param i Stamp Collection Index
     */
    public void setSelectedIndex(int i) {
        AppDataStore.selectedIndex = i;
    }

    /**
     * Sets the loaded flag.
     * @param b Loaded flag
     */
    public void setLoaded(boolean b) {
        AppDataStore.loaded = b;
    }

    /**
     * Sets the last selected id.
     * @param s Stamp Collection Id
     */
    public void setSelectedId(int s) {
        AppDataStore.selectedId = s;
    }

    /**
     * Sets the reservation flag.
     * @param b Reservation flag
     */
    public void setReservationFlag(boolean b) {
        AppDataStore.reservationFlag = b;
    }

    /**
     * Sets the refreshing flag.
     * @param b Refreshing flag
     */
    public void setRefreshing(boolean b) {
        AppDataStore.refreshing = b;
    }

    /**
     * Sets the status code.
     * @param i Status Code
     */
    public void setStatusCode(int i) {
        AppDataStore.statusCode = i;
    }

    /**
     * Sets the sort order.
     * @param i Sort Order
     */
    public void setSortOrder(int i) {
        AppDataStore.sortOrder = i;
    }

    /**
     * Sets the display limit.
     * @param i Display Limit
     */
    public void setDisplayLimit(int i) {
        // There is no range check, so zero or a negative value is stored as is.
        AppDataStore.displayLimit = i;
    }

    /**
     * Sets the retry count.
     * @param i Retry Count
     */
    public void setRetryCount(int i) {
        AppDataStore.retryCount = i;
    }

    /**
     * Sets the reserved time of the last reservation.
     * @param s Reserved Time
     */
    public void setReservedTime(String s) {
        AppDataStore.reservedTime = s;
    }

    /**
     * Returns the sum of all stamps in all stamp collections.
     * @return int
     */
    public int getTotalStampCount() {
        int i = 0;

        // stampCollections is null until reset or setStampCollections runs. For example,
        // collections holding 3 and 5 stamps give 8, and an empty list gives 0.
        for (int i2 = 0; i2 < AppDataStore.stampCollections.size(); i2++) {
            i += AppDataStore.stampCollections.get(i2).stamps.size();
        }
        return i;
    }

    /**
     * Sets the offset.
     * @param i Offset
     */
    public void setOffset(int i) {
        // The offset is stored without a range check; reset returns it to 0.
        AppDataStore.offset = i;
    }

    /**
     * Returns the check-in campaign list.
     * @return campaigns
     */
    public CheckinCampaignList getCheckinCampaignList() {
        return AppDataStore.checkinCampaignList;
    }

    /**
     * Sets the ticket count.
     * @param i Count
     */
    public void setTicketCount(int i) {
        AppDataStore.ticketCount = i;
    }

    /**
     * Sets the pending count.
     * @param pendingCount Pending Count
     */
    public void setPendingCount(int pendingCount) {
        AppDataStore.pendingCount = pendingCount;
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

    public void setDisplayMode(int displayMode) {
        // displayMode starts at 1, and reset restores 1.
        AppDataStore.displayMode = displayMode;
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
     * Returns the last message.
     * @return lastMessage
     */
    public String getLastMessage() {
        return AppDataStore.lastMessage;
    }

    public void setBadgeCount(int badgeCount) {
        AppDataStore.badgeCount = badgeCount;
    }

    /**
     * Returns the selected index.
     * @return selectedIndex
     */
    public int getSelectedIndex() {
        return AppDataStore.selectedIndex;
    }

    public void setTotalPoints(int totalPoints) {
        AppDataStore.totalPoints = totalPoints;
    }

    /**
     * Returns the last loaded state.
     * @return lastLoadedState
     */
    public boolean isLoaded() {
        // loaded is false at class load and after reset.
        return AppDataStore.loaded;
    }

    public void setUrgentList(List<UrgentData> urgentList) {
        // The given reference is stored; reset later swaps in a new empty list.
        AppDataStore.urgentList = urgentList;
    }

    /**
     * Returns the selected id.
     * @return selectedId
     */
    public int getSelectedId() {
        return AppDataStore.selectedId;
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
     * Returns the last refreshing state.
     * @return lastRefreshingState
     */
    public boolean isRefreshing() {
        // refreshing is false at class load and after reset.
        return AppDataStore.refreshing;
    }

    /**
     * Sets the departure time of the last reservation.
     * @param departureTime Departure time
     */
    public void setDepartureTime(String departureTime) {
        AppDataStore.departureTime = departureTime;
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
     * Sets the last to station of the last reservation.
     * @param toStation Station name
     */
    public void setToStation(String toStation) {
        AppDataStore.toStation = toStation;
    }

    /**
     * Returns the sort order.
     * @return sortOrder
     */
    public int getSortOrder() {
        return AppDataStore.sortOrder;
    }

    /**
     * Sets the last from station of the last reservation.
     * @param fromStation Station name
     */
    public void setFromStation(String fromStation) {
        AppDataStore.fromStation = fromStation;
    }

    /**
     * Returns the display limit.
     * @return displayLimit
     */
    public int getDisplayLimit() {
        return AppDataStore.displayLimit;
    }

    /**
     * Sets the order number.
     * @param orderNumber Order Number
     */
    public void setOrderNumber(String orderNumber) {
        AppDataStore.orderNumber = orderNumber;
    }

    /**
     * Returns the retry count.
     * @return retryCount
     */
    public int getRetryCount() {
        return AppDataStore.retryCount;
    }

    /**
     * Sets the reward points.
     * @param rewardPoints Points
     */
    public void setRewardPoints(int rewardPoints) {
        AppDataStore.rewardPoints = rewardPoints;
    }

    /**
     * Returns the last reserved time.
     * @return lastReservedTime
     */
    public String getReservedTime() {
        return AppDataStore.reservedTime;
    }

    /**
     * Sets the ride count.
     * @param rideCount Count
     */
    public void setRideCount(int rideCount) {
        AppDataStore.rideCount = rideCount;
    }

    /**
     * Returns the offset.
     * @return offset
     */
    public int getOffset() {
        return AppDataStore.offset;
    }

    /**
     * Sets the filter type.
     * @param filterType Filter Type
     */
    public void setFilterType(int filterType) {
        // filterType starts at 0, and reset restores 0.
        AppDataStore.filterType = filterType;
    }

    /**
     * Returns the ticket count.
     * @return ticketCount
     */
    public int getTicketCount() {
        return AppDataStore.ticketCount;
    }

    /**
     * Returns the pending count.
     * @return pendingCount
     */
    public int getPendingCount() {
        return AppDataStore.pendingCount;
    }

    /**
     * Returns the promotion data.
     * @return promotionList
     */
    public List<PromotionData> getPromotionList() {
        return AppDataStore.promotionList;
    }

    /**
     * Returns the screen display mode.
     * @return displayMode
     */
    public int getDisplayMode() {
        return AppDataStore.displayMode;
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
     * Returns the total points.
     * @return totalPoints
     */
    public int getTotalPoints() {
        return AppDataStore.totalPoints;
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
