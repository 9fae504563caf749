/*
 * Serializes a list of Nmea points into the positionData XML string along with vehicle and device
 * ids. Each point becomes one <nmea> element holding a comma-separated record: UTC time,
 * longitude, latitude, rounded speed, rounded direction and data type.
 */
package miralin.com.miralin.Tools;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import miralin.com.miralin.NewApi.API.Models.Nmea;

public class NMEAGenerator {

    /**
     * Without positions, the list is ignored and no batch element is written. With positions and
     * an empty list, the result is the empty nmeas element built before the loop.
     */
    public static String TripToNmea(ArrayList<Nmea> nmeas, long vehiculeId, long deviceId, boolean withPositions){
        String vehiculeXml = "<vehiculeId>" + vehiculeId + "</vehiculeId>";
        String deviceXml = "<deviceId>" + deviceId + "</deviceId>";
        String positionDataXml;

        if(withPositions){
            positionDataXml = "<positionData>" + vehiculeXml + deviceXml + "<batch>false</batch><nmeas></nmeas></positionData>";
            String commentXML = "";
            String nmeaXML = "";
            for(int i = 0 ; i<nmeas.size(); i++){
                DateFormat format = new DateFormat();
                Calendar calNormal =  Calendar.getInstance();
                calNormal.setTime(nmeas.get(i).getDate());
                // The time zone is applied after the date is set, so the yyMMddHHmmss fields are
                // written in UTC.
                calNormal.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentPosDate = (String) format.format("yyMMddHHmmss", calNormal);
                //nmea for every positions
                int posSpeed = Math.round(nmeas.get(i).getSpeed());
                int posDirection = Math.round(nmeas.get(i).getDirection());

                // A stored comment already holds "&" as "&#38;", so only the brackets are escaped here.
                if(!nmeas.get(i).getComment().equals(""))
                    commentXML+="<comment>" + nmeas.get(i).getComment().replace("<", "&lt;").replace(">", "&gt;") + "</comment>";

                nmeaXML += "<nmea>" + currentPosDate + "," + nmeas.get(i).getLongitude() + "," + nmeas.get(i).getLatitude()
                        + "," + posSpeed + "," + posDirection + "," + nmeas.get(i).getDataType() + "</nmea>" ;
                String nmeasString = "<nmeas>" + nmeaXML + "</nmeas>";

                // Rebuilt on every pass, so the value after the last pass holds all comments,
                // followed by all nmea elements.
                positionDataXml = "<positionData>" + vehiculeXml + deviceXml + commentXML + "<batch>false</batch>" + nmeasString + "</positionData>";
            }
        }

        else{
            positionDataXml = "<positionData>" + vehiculeXml + deviceXml + "<nmeas></nmeas></positionData>";
        }
        Console.writeToLogs("Position Data", " xml parsed : " + positionDataXml);
        return positionDataXml;
    }
}
