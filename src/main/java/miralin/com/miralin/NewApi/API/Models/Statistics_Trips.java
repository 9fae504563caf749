/*
 * Holds trip totals for a period (counts, distances and percentages split into business and
 * personal, durations, a from/to range and a total cost) and builds them from a server response in
 * getStatisticsTripsFromData. The parser picks its JSON layout from MainActivity.usingOldAPI and
 * catches every Exception. On a failure it keeps the fields set up to that point and leaves
 * defaults for the rest.
 */
package miralin.com.miralin.NewApi.API.Models;

import android.util.Log;

import miralin.com.miralin.MainActivity;

import org.json.JSONObject;

public class Statistics_Trips {
   private double totalDuration;
   private int count;
   private int countBusiness;
   private int countPersonal;
   private double distance;
   private double distanceBusiness;
   private double distancePersonal;
   private double percentageBusiness;
   private double percentagePersonal;
   private long from;
   private long to;
   /**
    * Not read by the parser; only the setter fills it.
    */
   private String serializationDetailsLevel;
   /**
    * -1 stays when no cost was read, which is how the parser leaves it on the new layout or on any
    * failure before the last step.
    */
   private double totalCost = -1;
   private double duration;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistanceBusiness() {
        return distanceBusiness;
    }

    public void setDistanceBusiness(double distanceBusiness) {
        this.distanceBusiness = distanceBusiness;
    }

    public double getDistancePersonal() {
        return distancePersonal;
    }

    public void setDistancePersonal(double distancePersonal) {
        this.distancePersonal = distancePersonal;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setCountBusiness(int countBusiness) {
        this.countBusiness = countBusiness;
    }

    public int getCountBusiness() {
        return this.countBusiness;
    }

    public void setCountPersonal(int countPersonal) {
        this.countPersonal = countPersonal;
    }

    public int getCountPersonal() {
        return this.countPersonal;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getFrom() {
        return this.from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public long getTo() {
        return this.to;
    }

    public double getPercentageBusiness() {
        return percentageBusiness;
    }

    public void setPercentageBusiness(double percentageBusiness) {
        this.percentageBusiness = percentageBusiness;
    }

    public double getPercentagePersonal() {
        return percentagePersonal;
    }

    public void setPercentagePersonal(double percentagePersonal) {
        this.percentagePersonal = percentagePersonal;
    }


    public String getSerializationDetailsLevel()  {
        return this.serializationDetailsLevel;
    }

    public void setSerializationDetailsLevel(String serializationDetailsLevel) {
        this.serializationDetailsLevel = serializationDetailsLevel;
    }


    /**
     * Old layout: top-level "tripStatistics" and "expenseStatistics" values. New layout: a single
     * "data" value holding the trip figures, with no expense part. Each value is read as a string
     * and parsed again, so either an object value or a JSON string works.
     */
    public static Statistics_Trips getStatisticsTripsFromData(String amazonResponse) {
       Statistics_Trips statistics_trips_object = new Statistics_Trips();

        try {
            JSONObject dataStatsObject = null;
            JSONObject dataStatsObject_expense = null;

            if (MainActivity.usingOldAPI){
                JSONObject jJSONResponse = new JSONObject(amazonResponse);
                dataStatsObject = new JSONObject(jJSONResponse.getString("tripStatistics"));
                dataStatsObject_expense = new JSONObject(jJSONResponse.getString("expenseStatistics"));
            }else {
                JSONObject jJSONResponse = new JSONObject(amazonResponse);
                dataStatsObject = new JSONObject(jJSONResponse.getString("data"));
            }

            // The setters run in this order, and the first missing or non-numeric key aborts the
            // rest. For example, if "countBusiness" is absent, totalDuration and count keep their
            // values while the later counts, distances, percentages and range stay 0 and totalCost
            // stays -1.
            statistics_trips_object.setTotalDuration(dataStatsObject.getDouble("totalDuration"));
            statistics_trips_object.setCount(dataStatsObject.getInt("count"));
            statistics_trips_object.setCountBusiness(dataStatsObject.getInt("countBusiness"));
            statistics_trips_object.setCountPersonal(dataStatsObject.getInt("countPersonal"));

            statistics_trips_object.setDistance(dataStatsObject.getDouble("distance"));
            statistics_trips_object.setDistanceBusiness(dataStatsObject.getDouble("distanceBusiness"));
            statistics_trips_object.setDistancePersonal(dataStatsObject.getDouble("distancePersonal"));

            statistics_trips_object.setPercentageBusiness(dataStatsObject.getDouble("percentageBusiness"));
            statistics_trips_object.setPercentagePersonal(dataStatsObject.getDouble("percentagePersonal"));

            statistics_trips_object.setFrom(dataStatsObject.getLong("from"));
            statistics_trips_object.setTo(dataStatsObject.getLong("to"));

            // On the new layout dataStatsObject_expense is still null, so this throws and is
            // caught, leaving totalCost at -1; on the old layout it needs a numeric totalCost key.
            statistics_trips_object.setTotalCost(dataStatsObject_expense.getDouble("totalCost"));


        }catch (Exception e){
             // The failure is logged under a fixed tag with no detail, and the object is returned
             // as far as it got.
             Log.d("test","test");
        }

        return statistics_trips_object;
    }

    public double getTotalCost() {
        return this.totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    /**
     * duration is separate from totalDuration and isn't set by the parser.
     */
    public double getDuration() {
        return this.duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getTotalDuration() {
        return this.totalDuration;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }
}
