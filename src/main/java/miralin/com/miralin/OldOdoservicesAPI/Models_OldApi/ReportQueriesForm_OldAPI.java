/*
 * Collects the parameters of a report request and validates them with checkForm before use. The
 * parameters are start and end dates, language, mileage unit, file format, time zone, report type
 * and vehicle id. Each option is an enum that implements ReportQuery, whose getQueryValue gives
 * the string sent in the query. MileageUnit is also Parcelable and rebuilds itself from that
 * string. A validation failure surfaces as a ReportQueriesException that carries one of its
 * message constants.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Report queries form
 *
 */
public class ReportQueriesForm_OldAPI
{
    private long startDate;
    private long endDate;

    private Language language;
    private MileageUnit mileageUnit;
    private FileFormat fileFormat;
    private String timeZone;
    private ReportType reportType;
    /**
     * Defaults to 0. Neither constructor sets it and checkForm does not check it, so only
     * setVehiculeId changes it.
     */
    private int vehiculeId = 0;

    public ReportQueriesForm_OldAPI()
    {
    }

    /**
     * Sets every field except vehiculeId, which stays at 0.
     */
    public ReportQueriesForm_OldAPI(long startDate, long endDate, Language language, MileageUnit mileageUnit, FileFormat fileFormat, String timeZone, ReportType reportType)
    {
        this.startDate = startDate;
        this.endDate = endDate;
        this.language = language;
        this.mileageUnit = mileageUnit;
        this.fileFormat = fileFormat;
        this.timeZone = timeZone;
        this.reportType = reportType;
    }

    /**
     * Check if a report queries form has all mandatory fields.
     * @throws ReportQueriesException
     */
    public static boolean checkForm(ReportQueriesForm_OldAPI reportQueryForm) throws ReportQueriesException
    {
        // The checks run in this order, and the first failure throws, so a form with several
        // problems reports only the earliest one. The method never returns false: valid input
        // gives true and anything else gives an exception. A null form throws NullPointerException
        // here.
        long myStartDate = reportQueryForm.getStartDate();
        long myEndDate = reportQueryForm.getEndDate();

        Language myLanguage = reportQueryForm.getLanguage();
        MileageUnit myMileageUnit = reportQueryForm.getMileageUnit();
        FileFormat myFileFormat = reportQueryForm.getFileFormat();
        String myTimeZone = reportQueryForm.getTimeZone();
        ReportType myReportType = reportQueryForm.getReportType();

        if (myStartDate <= 0)
        {
            throw new ReportQueriesException(ReportQueriesException.BELOW_ZERO_START_DATE);
        }

        if (myEndDate <= 0)
        {
            throw new ReportQueriesException(ReportQueriesException.BELOW_ZERO_END_DATE);
        }

        // Equal dates are rejected as well: a start of 1000 and an end of 1000 fail with
        // START_DATE_OVER_END_DATE, although the start is not past the end.
        if (myStartDate >= myEndDate)
        {
            throw new ReportQueriesException(ReportQueriesException.START_DATE_OVER_END_DATE);
        }

        // Only null or empty is rejected. A blank value such as " ", or a zone name that doesn't
        // exist, passes this check.
        if(myTimeZone == null || myTimeZone.length() == 0)
        {
            throw new ReportQueriesException(ReportQueriesException.BAD_TIMEZONE);
        }

        if(myLanguage == null)
        {
            throw new ReportQueriesException(ReportQueriesException.NULL_LANGUAGE);
        }

        if(myMileageUnit == null)
        {
            throw new ReportQueriesException(ReportQueriesException.NULL_MILEAGE_UNIT);
        }

        if(myFileFormat == null)
        {
            throw new ReportQueriesException(ReportQueriesException.NULL_FILE_FORMAT);
        }

        if(myReportType == null)
        {
            throw new ReportQueriesException(ReportQueriesException.NULL_REPORT_TYPE);
        }

        return true;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(long startDate)
    {
        this.startDate = startDate;
    }

    public long getEndDate()
    {
        return endDate;
    }

    public void setEndDate(long endDate)
    {
        this.endDate = endDate;
    }

    public Language getLanguage()
    {
        return language;
    }

    public void setLanguage(Language language)
    {
        this.language = language;
    }

    public MileageUnit getMileageUnit()
    {
        return mileageUnit;
    }

    public void setMileageUnit(MileageUnit mileageUnit)
    {
        this.mileageUnit = mileageUnit;
    }

    public FileFormat getFileFormat()
    {
        return fileFormat;
    }

    public void setFileFormat(FileFormat fileFormat)
    {
        this.fileFormat = fileFormat;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public ReportType getReportType()
    {
        return reportType;
    }

    public void setReportType(ReportType reportType)
    {
        this.reportType = reportType;
    }

    public void setVehiculeId(int vehiculeId)
    {
        this.vehiculeId = vehiculeId;
    }

    public int getVehiculeId()
    {
        return vehiculeId;
    }

    /**
     * The four option enums share this interface, so a caller can read any option's query string
     * the same way.
     */
    public interface ReportQuery
    {
        String getQueryValue();
    }

    /**
     * Language always return the queryValue into the query. Using the name of the item.
     */
    public enum Language implements ReportQuery
    {
        /**
         * Each query value is the same text as the constant's name, so FR gives "FR".
         */
        FR("FR"),
        EN("EN");

        private String queryValue;

        Language(String queryValue)
        {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue()
        {
            return queryValue;
        }
    }

    /**
     * Mileage Unit always return the queryValue into the query. Using the name of the item.
     */
    public enum MileageUnit implements ReportQuery, Parcelable
    {
        KM("KM"),
        MI("MI");

        private String queryValue;

        MileageUnit(String queryValue)
        {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue()
        {
            return queryValue;
        }

        /**
         * A case-sensitive linear search over the constants. "KM" gives KM, while "km", any other
         * unmatched string, or null gives null.
         */
        public static MileageUnit findByQueryValue(String queryValue)
        {
            if (queryValue != null)
            {
                for (MileageUnit it : MileageUnit.values())
                {
                    if (it.getQueryValue().equals(queryValue))
                    {
                        return it;
                    }
                }
            }

            return null;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Only the query string is written, so the constant is recovered by its value and not by
         * its ordinal.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(queryValue);
        }

        public static final Parcelable.Creator<MileageUnit> CREATOR = new Parcelable.Creator<MileageUnit>()
        {
            // A string that matches no constant, or a null string, unparcels as null rather than
            // throwing.
            public MileageUnit createFromParcel(Parcel in)
            {
                return MileageUnit.findByQueryValue(in.readString());
            }

            public MileageUnit[] newArray(int size)
            {
                return new MileageUnit[size];
            }
        };
    }

    /**
     * FileFormat always return the queryValue into the query. Using the name of the item.
     */
    public enum FileFormat implements ReportQuery
    {
        PDF("PDF"),
        EXCEL("EXCEL");

        private String queryValue;

        FileFormat(String queryValue)
        {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue()
        {
            return queryValue;
        }
    }

    /**
     * ReportType always return the queryValue into the query. Using the name of the item.
     */
    public enum ReportType implements ReportQuery
    {
        DETAILS("DETAILS"),
        SUMMARY("SUMMARY");

        private String queryValue;

        ReportType(String queryValue)
        {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue()
        {
            return queryValue;
        }
    }

    /**
     * Exception thrown when a report queries form is invalid
     *
     */
    public static class ReportQueriesException extends Exception
    {
        /**
         * checkForm passes exactly one of these as the exception message. Callers can compare
         * getMessage() with a constant to tell which check failed.
         */
        public static final String BELOW_ZERO_START_DATE = "start date <= 0";
        public static final String BELOW_ZERO_END_DATE = "end date <= 0";
        public static final String START_DATE_OVER_END_DATE = "start date over end date";
        public static final String BAD_TIMEZONE = "timezone null ou vide";
        public static final String NULL_LANGUAGE = "mlanguage null";
        public static final String NULL_MILEAGE_UNIT = "mileage unit null";
        public static final String NULL_FILE_FORMAT = "file format null";
        public static final String NULL_REPORT_TYPE = "report type null";

        public ReportQueriesException()
        {
        }

        public ReportQueriesException(String errorMessage)
        {
            super(errorMessage);
        }
    }
}
