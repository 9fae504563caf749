/*
 * Holds the constants the older API client strings together into request URLs: mode numbers, base
 * addresses per environment, path fragments for services and actions, and query-parameter
 * prefixes. Nothing here joins them, so separators are whatever each constant carries. Some
 * fragments start with a slash, some end with one and some have neither, and query pieces may
 * carry their own "?" or "&" or only a trailing "=". Callers must pick matching pieces to avoid
 * doubled or missing separators.
 */
package miralin.com.miralin.OldOdoservicesAPI;

public interface URL_OldAPI {
    /****************** CONSTANT MODE********************/
    public static final int MODE_LOCAL = 0;
    /**
     * The four modes run from 0 (local) to 3 (production) as plain ints; nothing in this interface
     * ties a mode to a base URL.
     */
    public static final int MODE_DEV = 1;
    public static final int MODE_STAGING = 2;
    public static final int MODE_PROD = 3;

    /**
     * The dev, dev3, UAT and local roots use http, while staging and production use https; none
     * ends with a slash.
     */
    public static final String URL_DEV = "http://dev.fleetapp.example";
    public static final String URL_DEV3 = "http://dev3.fleetapp.example";
    public static final String URL_UAT = "http://uat.fleetapp.example";
    public static final String URL_LOCAL = "http://192.168.1.132";
    public static final String URL_STAGING = "https://staging.fleetapp.example";
    public final static String URL_PROD = "https://fleetapp.example";

    /**
     * API_LOC has slashes on both sides, so it can sit between a root and a bare service name such
     * as ACCOUNT_SERVICE or TRIP_SERVICE.
     */
    public final static String API_LOC = "/app/api/";

    public final static String GPS_SERVICE = "/gpsService";
    /**
     * SUBSCRIPTION_PACKAGE ends with a slash, while GPS_SERVICE and the two track constants start
     * with one.
     */
    public final static String SUBSCRIPTION_PACKAGE = "subscription/";
    public static final String GET_TRACK_DEVICES = "/trackDevices";
    public static final String TRACKING_SERVICE = "/trackingService";
    public final static String ID_GPS = "?idGps=";
    public final static String ID_UNIT = "?idUnit=";

    /**
     * These six pieces end in "=" with no leading separator, so the caller must add "?" or "&"
     * before each.
     */
    public final static String STATUS = "status=";
    public final static String START = "start=";
    public final static String LIMIT = "limit=";
    public final static String PAGE = "page=";
    public final static String BUSINESS_FILTER = "businessFilter=";
    public final static String TYPE = "type=";

    public final static String FORGOT_PASSWORD = "/forgotPassword";

    public static final String ACCOUNTEXIST ="/accountExists";
    /**
     * Service names mix forms: accountService, deviceController and the like have no slash, while
     * authenticationService and mobile start with one.
     */
    public static final String ACCOUNT_SERVICE = "accountService";
    public static final String AUTHENTICATE_SERVICE = "/authenticationService";
    public static final String DEVICE_CONTROLLER = "deviceController";
    public static final String FAVORITE_SERVICE = "favoriteService";
    public static final String MOBILE_SERVICE = "/mobile";
    public static final String TRIP_SERVICE = "tripService";
    public static final String VEHICLE_SERVICE = "vehicleService";
    public static final String MEMBERSHIPS = "memberships";
    /**
     * TIME starts the query string itself with "?", so it must be the first parameter appended to
     * a path.
     */
    public final static String TIME = "?_dc=";
    public static final String CONTACT_ID = "contactId=";
    public static final String ID_VEHICLE = "idVehicle=";
    public static final String VEHICLE_ID = "vehicleId=";
    public static final String START_DATE = "startDate=";
    public static final String END_DATE = "endDate=";
    /**
     * REPORT_TYPE, REPORT_VEHICLE_ID and TIME_ZONE are bare keys without "=", unlike VEHICLE_ID,
     * which is the same name plus "=".
     */
    public static final String REPORT_TYPE = "reportType";
    public static final String REPORT_VEHICLE_ID = "vehicleId";
    public static final String NB_POINTS = "&nbPoints=";
    public static final String INCLUDE_NULL_CONTACT = "includeNullContact=";

    public static final String PARAM_EXT_CONTACTS = "extcontacts";
    public static final String PARAM_TRIPS = "trips";
    public static final String PARAM_EXPENSES = "expenses";
    public static final String PARAM_VEHICLE_ARCHIVE = "vehicleArchive";

    public final static String MOBILE = "/mobile";
    public static final String AUTHENTICATE = "/authenticate";
    public static final String ACTIVE_TRIP = "/activeTrip";
    public static final String TRIP = "/trip";
    public static final String TRIPS = "/trips";
    public static final String GET_TRACK_DEVICE = "/trackDevice";
    /**
     * These three join in order: "/j_spring_security_check" + "?j_username=" + user +
     * "&j_password=" + password gives a login path with both values in the query string.
     */
    public static final String MOBILE_AUTHENTICATE = "/j_spring_security_check";
    public static final String MOBILE_USERNAME = "?j_username=";
    public static final String MOBILE_PASSWORD = "&j_password=";
    public static final String POST_FUNCTION = "/postFunction";
    public static final String TIME_ZONE = "timeZone";
    public static final String REMOTE_COMMENT = "/remote/comment";
    public static final String POST_COMMENT = "/postComment";
    public static final String COMMENT = "&comment=";
    /**
     * TIMESHEET_SERVICE holds "/tripService", the same name as TRIP_SERVICE but with a leading
     * slash.
     */
    public static final String TIMESHEET_SERVICE = "/tripService";
    public static final String GET_CONFIGURATION = "/getConfiguration";
    public static final String LOAD = "/load";
    public static final String PUNCH_IN = "/punchIn";
    public final static String PUNCH_OUT = "/punchOut";
    public static final String ACTIVE_TIMESHEET = "/activeTimesheet";
    public final static String MILEAGE_UNIT = "mileageUnit";
    public final static String LANGUAGE = "language";
    public static final String TRACK_VEHICLE = "/trackVehicle";
    public static final String EXPENSES = "/expenses";
    public static final String EXPENSE = "expense";
    public static final String EXPENSE_SERVICE = "expenseService/";
    public static final String EXP_LOAD_ATTACHMENT = "loadAttachment";
    public static final String EXP_ID_EXPENSE = "idExpense";
    public static final String EXP_ID_VEHICULE = "idVehicule";
    public static final String EXP_DATE_START = "startDate";
    public static final String EXP_DATE_END = "endDate";
    public static final String FILE_FORMAT = "fileFormat";

    /*-----------old API------------------*/
    public static final String OLD_API_LOC = "/miralin-restfull";
    public static final String OLD_AUTHENTICATE = "/authenticate";
    public static final String OLD_PUSH_POSITION_DATA = "/pushPositionData";
    public static final String OLD_END_POSITION_DATA = "/endPositionData";


    public static final String DEVICES_CONTACT_DRIVER = "/devicesForContactIsDriver";

    public static final String PRODUCTS_PLAN = "products/plans";
    public static final String PROMOTIONS = "/promotions/";

    public final static String REPORT_CONTROLLER = "/reportController";
}
