/*
 * Interval choices from 1 to 5 minutes in half-minute steps, each given in milliseconds and as a
 * display label; each long is minutes × 60000, e.g. 2.5 × 60000 = 150000.
 */
package miralin.com.miralin.Tools;

public class Device_Config {
    public static final long ONE_MINUTE = 60000L;
    public static final long TWO_MINUTES = 120000L;
    public static final long TWO_AND_HALF_MINUTES = 150000L;
    public static final long THREE_MINUTES = 180000L;
    public static final long THREE_AND_HALF_MINUTES = 210000L;
    public static final long FOUR_MINUTES = 240000L;
    public static final long FOUR_AND_HALF_MINUTES = 270000L;
    public static final long FIVE_MINUTES = 300000L;

    /**
     * Each label pairs with the long of the same name minus _STRING; "1:30" means one and a half
     * minutes.
     */
    public static final String ONE_AND_HALF_MINUTES_STRING = "1:30 minutes";
    public static final String ONE_MINUTE_STRING = "1 minute";
    public static final String TWO_MINUTES_STRING = "2 minutes";
    public static final String TWO_AND_HALF_MINUTES_STRING = "2:30 minutes";
    public static final String THREE_MINUTES_STRING = "3 minutes";
    public static final String THREE_AND_HALF_MINUTES_STRING = "3:30 minutes";
    public static final String FOUR_MINUTES_STRING = "4 minutes";
    public static final String FOUR_AND_HALF_MINUTES_STRING = "4:30 minutes";
    public static final String FIVE_MINUTES_STRING = "5 minutes";

    /**
     * 1.5 × 60000 = 90000, matching ONE_AND_HALF_MINUTES_STRING.
     */
    public static final long ONE_AND_HALF_MINUTES = 90000L;
}
