/*
 * Collects the parameters for a report request and checks them before use. Nested enums for
 * language, file format, report type and mileage unit each carry, through ReportQuery, the text
 * value to send in a query. Callers fill the form through the constructor or setters; the Calendar
 * setters turn dates into yyyy-MM-dd text. They then pass the form to checkForm, which throws a
 * ReportQueriesException naming the first missing field. MileageUnit is also Parcelable and writes
 * and reads only its query value.
 */
package miralin.com.miralin.Tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.util.Calendar;

public class ReportQueriesForm {
    /**
     * Thrown by checkForm with one of the constants below as its message, so callers can tell
     * which check failed by comparing getMessage().
     */
    public static class ReportQueriesException extends Exception {
        public static final String START_DATE_OVER_END_DATE = "start date over end date";
        public static final String BELOW_ZERO_START_DATE = "start date <= 0";
        public static final String BELOW_ZERO_END_DATE = "end date <= 0";
        public static final String BAD_TIMEZONE = "timezone null ou vide";
        public static final String NULL_LANGUAGE = "mlanguage null";
        public static final String NULL_MILEAGE_UNIT = "mileage unit null";
        public static final String NULL_FILE_FORMAT = "file format null";
        public static final String NULL_REPORT_TYPE = "report type null";

        public ReportQueriesException() {
            super();
        }

        public ReportQueriesException(String message) {
            super(message);
        }
    }
    /**
     * Gives the exact string an enum constant contributes to a report query; it can differ in case
     * from the constant name, as FileFormat.PDF gives pdf.
     */
    public interface ReportQuery{
        String getQueryValue();
    }
    public enum Language implements ReportQuery {
        FR("FR"),
        EN("EN");

        private String queryValue;

        Language(String queryValue) {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }
    }

    public enum FileFormat implements ReportQuery{
        PDF("pdf"),
        EXCEL("excel");

        private String queryValue;

        FileFormat(String queryValue) {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }
    }

    public enum ReportType implements ReportQuery {
        DETAILS("details"),
        SUMMARY("summary");

        private String queryValue;

        ReportType(String queryValue) {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }
    }

    public  enum MileageUnit implements ReportQuery, Parcelable {
        KM ("KM"),
        MI ("MI");

        private String queryValue;

        MileageUnit(String queryValue) {
            this.queryValue = queryValue;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }

        /**
         * Case-sensitive reverse of getQueryValue: KM finds KM, but km or null gives null.
         */
        public static MileageUnit findByQueryValue(String queryValue) {
            if(queryValue != null) {
                for (MileageUnit mileageUnit : values()) {
                    if (mileageUnit.getQueryValue().equals(queryValue)) {
                        return mileageUnit;
                    }
                }
            }
            return null;
        }

        /**
         * Rebuilds a constant from the string written by writeToParcel, so KM written as KM reads
         * back as KM; an unknown string yields null.
         */
        public static final Parcelable.Creator<MileageUnit> CREATOR = new Parcelable.Creator<MileageUnit>() {
            @Override
            public MileageUnit createFromParcel(Parcel in) {
                return MileageUnit.findByQueryValue(in.readString());
            }

            @Override
            public MileageUnit[] newArray(int size) {
                return new MileageUnit[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Only the query value is written; createFromParcel relies on it to find the constant.
            parcel.writeString(queryValue);
        }
    }

    /**
     * Dates are kept as text. The Calendar setters write yyyy-MM-dd with zero-padded month and
     * day, so the fifth of March ends in -03-05, while the seven-argument constructor stores
     * whatever strings it is given.
     */
    private String startDate;
    private String endDate;
    private Language language;
    private MileageUnit mileageUnit;
    private FileFormat fileFormat;
    private String timeZone;
    private ReportType reportType;
    /**
     * Stays 0 until setVehiculeId is called.
     */
    private int vehiculeId = 0;

    public ReportQueriesForm() {
    }

    public ReportQueriesForm(String startDate, String endDate, Language language, MileageUnit mileageUnit,
                             FileFormat fileFormat, String timeZone, ReportType reportType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.language = language;
        this.mileageUnit = mileageUnit;
        this.fileFormat = fileFormat;
        this.timeZone = timeZone;
        this.reportType = reportType;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so a form missing both time zone
     * and language reports BAD_TIMEZONE. A time zone counts as missing when it is null or of
     * length zero. The method never returns false, so callers handle failure through the
     * exception; a null form throws NullPointerException at the first getter.
     */
    public static boolean checkForm (ReportQueriesForm form) throws ReportQueriesException {
        form.getStartDate();
        form.getEndDate();
        Language l = form.getLanguage();
        MileageUnit mu = form.getMileageUnit();
        FileFormat ff = form.getFileFormat();
        String tmz = form.getTimeZone();
        ReportType rpt = form.getReportType();

        if(tmz == null || tmz.length() == 0){
            throw new ReportQueriesException(ReportQueriesException.BAD_TIMEZONE);
        } else if (l == null) {
            throw new ReportQueriesException(ReportQueriesException.NULL_LANGUAGE);
        } else if (mu == null) {
            throw new ReportQueriesException(ReportQueriesException.NULL_MILEAGE_UNIT);
        } else if (ff == null) {
            throw new ReportQueriesException(ReportQueriesException.NULL_FILE_FORMAT);
        } else if (rpt == null) {
            throw new ReportQueriesException(ReportQueriesException.NULL_REPORT_TYPE);
        }

        return true;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = DateFormat.format("yyyy-MM-dd", startDate).toString();
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = DateFormat.format("yyyy-MM-dd", endDate).toString();
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public MileageUnit getMileageUnit() {
        return mileageUnit;
    }

    public void setMileageUnit(MileageUnit mileageUnit) {
        this.mileageUnit = mileageUnit;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public void setVehiculeId(int vehicule_id) {
        vehiculeId = vehicule_id;
    }

    /**
     * Builds a new two-element array on each call: the stored id followed by the constant 1. After
     * setVehiculeId(7) it returns {7, 1}, and by default {0, 1}.
     */
    public Integer[] getVehiculeId() {
        return new Integer[]{this.vehiculeId, 1};
    }
}
