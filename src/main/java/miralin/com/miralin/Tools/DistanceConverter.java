package miralin.com.miralin.Tools;

public class DistanceConverter {
    /**
     * Multiply this value by the amount of miles to convert to km
     */
    public final static Double KILOMETERS_PER_MILE = new Double(1.609344000000865);

    /**
     * Convert the passed miles to km
     *
     * @param miles
     * @return the km
     */
    public static Double mileToKm(Double miles) {
        // 10 miles gives about 16.09344 km. A null argument throws NullPointerException when it is
        // unboxed.
        return miles * KILOMETERS_PER_MILE;
    }

    /**
     * Convert the passed km to miles
     *
     * @param km
     * @return the miles
     */
    public static Double kmToMile(Double km) {
        return km / KILOMETERS_PER_MILE;
    }
}
