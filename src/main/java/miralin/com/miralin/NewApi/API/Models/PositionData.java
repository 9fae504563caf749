/*
 * Groups the fixes of one trip as Nmea objects with their point times, an end date string and a
 * title.
 */
package miralin.com.miralin.NewApi.API.Models;

import java.util.ArrayList;

public class PositionData {
    private String title ="Voyage: ";
    private ArrayList<Nmea> nmeas;
    private ArrayList<Long> pointsTime;
    private String endDate;

    public String getEndDate() {return endDate;}

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Appends rather than replaces: the title starts as "Voyage: ", so a call with 3 gives
     * "Voyage: 3" and a second call with 4 gives "Voyage: 34".
     */
    public void setTitle(int title) {
        this.title =  this.title + String.valueOf(title);
    }

    public void setNmeas(ArrayList<Nmea> nmeas) {
        this.nmeas = nmeas;
    }

    public void setPointsTime(ArrayList<Long> pointsTime) {
        this.pointsTime = pointsTime;
    }

    public ArrayList<Nmea> getNmeas() {
        return nmeas;
    }
}
