// Stand-in for the app's backend, written for local runs and tests: reads the position lines the
// app sends (the trip XML's <nmea> lines and the Nmea model's Odo10/Odo25/Odo50 lines on the live
// TCP link) and measures distances.
package backend;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

final class Positions {

    /** One position or marker; dataType "2" point, "43" end of trip, "4"/"45" business/personal, "22"/"44" functions. */
    static final class Point {
        long time;
        double longitude;
        double latitude;
        long speed;
        long heading;
        String dataType;

        boolean hasPosition() {
            return longitude != 0 || latitude != 0;
        }
    }

    private Positions() {
    }

    private static long parseUtc(String pattern, String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(text).getTime();
    }

    /** Parses one line in any of the app's formats; null when it is none of them. */
    static Point parse(String line) {
        try {
            if (line.startsWith("*TS01,")) return parseOdo50(line);
            String[] fields = line.split(",", -1);
            if (fields.length == 6) return parseOdo10(fields);
            if (fields.length == 13) return parseOdo25(fields);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
        return null;
    }

    /** "yyMMddHHmmss,lon,lat,speed,heading,dataType" (UTC). */
    private static Point parseOdo10(String[] fields) throws ParseException {
        Point point = new Point();
        point.time = parseUtc("yyMMddHHmmss", fields[0].trim());
        point.longitude = Double.parseDouble(fields[1].trim());
        point.latitude = Double.parseDouble(fields[2].trim());
        point.speed = Math.round(Double.parseDouble(fields[3].trim()));
        point.heading = Math.round(Double.parseDouble(fields[4].trim()));
        point.dataType = fields[5].trim();
        return point;
    }

    /** "HHmmss.SS,A,ddmm.mmm,N,dddmm.mmm,E,,,ddMMyy,,,,dataType" (UTC). */
    private static Point parseOdo25(String[] fields) throws ParseException {
        Point point = new Point();
        String[] clock = fields[0].split("\\.");
        point.time = parseUtc("HHmmssddMMyy", clock[0] + fields[8]) + (clock.length > 1 ? Long.parseLong(clock[1]) : 0);
        point.latitude = degreesFromMinutes(fields[2]) * (fields[3].equals("S") ? -1 : 1);
        point.longitude = degreesFromMinutes(fields[4]) * (fields[5].equals("W") ? -1 : 1);
        point.dataType = fields[12].trim();
        return point;
    }

    private static double degreesFromMinutes(String text) {
        double value = Double.parseDouble(text);
        int degrees = (int) (value / 100);
        return degrees + (value - degrees * 100) / 60;
    }

    private static final Pattern ODO50 = Pattern.compile(
            "\\*TS01,(\\d+),(\\d{12}),GPS:\\d+;([NS])([^;]+);([EW])([^;]+);(-?\\d+);(-?\\d+);[^,]*,BRV:\\d+;(\\d*)#?\\s*");

    /** "*TS01,id,HHmmssddMMyy,GPS:3;N48.85;E2.35;speed;heading;99.99,BRV:0;code#" (UTC). */
    private static Point parseOdo50(String line) throws ParseException {
        Matcher matcher = ODO50.matcher(line);
        if (!matcher.matches()) return null;
        Point point = new Point();
        point.time = parseUtc("HHmmssddMMyy", matcher.group(2));
        point.latitude = Double.parseDouble(matcher.group(4)) * (matcher.group(3).equals("S") ? -1 : 1);
        point.longitude = Double.parseDouble(matcher.group(6)) * (matcher.group(5).equals("W") ? -1 : 1);
        point.speed = Long.parseLong(matcher.group(7));
        point.heading = Long.parseLong(matcher.group(8));
        switch (matcher.group(9)) {
            case "8": point.dataType = "22"; break;
            case "2": point.dataType = "4"; break;
            case "1": point.dataType = "45"; break;
            case "4": point.dataType = "43"; break;
            case "10": point.dataType = "44"; break;
            default: point.dataType = "2";
        }
        return point;
    }

    /** The device number an Odo50 line carries in its second field, or -1. */
    static long odo50DeviceId(String line) {
        Matcher matcher = ODO50.matcher(line);
        return matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The text of every <tag>…</tag> element, in order, as an XML parser reads it; XML that is not well-formed is refused. */
    static List<String> elements(String xml, String tag) {
        List<String> values = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) values.add(nodes.item(i).getTextContent());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return values;
    }
}
