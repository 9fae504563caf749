/*
 * Holds string constants from which callers build service addresses: a base host for each
 * environment, an API version segment, resource path segments, and request parameter names for
 * reports and expenses. Nothing here joins them, so the joining code decides order and separators.
 */
package miralin.com.miralin.NewApi.API;

public interface APIMiralinURL {
// Url Restfull
public static final String MIRALIN_RESTFULL_URL_PROD       = "http://service.example/service-restfull/";
/**
 * The development and staging bases have the same path and trailing slash as production, so
 * segments appended to one fit the others.
 */
public static final String MIRALIN_RESTFULL_URL_DEV        = "http://dev.service.example/service-restfull/";
public static final String MIRALIN_RESTFULL_URL_STAGING    = "http://staging.service.example/service-restfull/";

// Api version
public static final String API_V2            = "/api/v2/";

// url section
public static final String AUTHENTICATE             = "authenticate/";

/**
 * Slashes vary from here on: "users/" ends with one, "/trips" starts with one, "/recent/" has
 * both, and names such as "fileFormat" have none.
 */
public final static String REPORT_CONTROLLER  =   "reportController/";
public final static String FILE_FORMAT             = "fileFormat";
public final static String MILEAGE_UNIT            = "mileageUnit";
public final static String LANGUAGE                = "language";
public final static String TIME_ZONE               = "timeZone";
public final static String REPORT_TYPE              = "reportType";
public final static String REPORT_VEHICLE_ID        = "vehicleId";

public final static String USERS               =   "users/";
public final static String DEVICES               =   "devices/";

public final static String VEHICLES_ITEM  =   "vehicles/item";
public final static String CONTACT_ITEM   =   "contacts/item";

public final static String MAPS = "maps/";
public final static String GEOCODE  = "geocode/";
public final static String ACTIVE_TRIPS = "/activeTrips";
public final static String STATISTICS = "/statistics";
public final static String TRIP_STATISTICS = "/tripStatistics";
public final static String AUTHENTICATED_USER = "authenticatedUser";
public final static String OAUTH_TOKEN = "oauth/token";
public final static String TRIPS = "/trips";
public final static String RECENT  =  "/recent/";
public final static String EXPENSES = "expenses";
public final static String CONTACT   = "contacts";
public final static String FAVORITES = "favorites";
public final static String FUNCTIONS = "functions";

public final static  String FAVORITES_ANDROID = "favorites/android";

// expense parameter
public final static String EXP_LOAD_ATTACHMENT     = "loadAttachment";
public final static String EXP_DATE_START          = "startDate";
public final static String EXP_DATE_END            = "endDate";
public final static String EXP_ID_EXPENSE          = "idExpense";
/**
 * The vehicle parameter is spelled "idVehicule" here, while the JSON body built by Expense uses
 * "vehicleId".
 */
public final static String EXP_ID_VEHICULE         = "idVehicule";


/**
 * These two hosts carry no service path; the production one uses https without a trailing slash,
 * the third development one http with it.
 */
public final static String URL_PROD  = "https://service.example";
public final static String URL_DEV_3 = "http://dev3.service.example/";
}
