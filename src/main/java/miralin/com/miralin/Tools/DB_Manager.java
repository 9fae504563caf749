/*
 * SQLite store for recorded positions: point_table holds fixes, trip_table holds trip titles and
 * end dates, and comment_table holds comments waiting to be attached to the next point. It is
 * reached through the getInstance singleton; schema version 43 drives onCreate for new installs
 * and onUpgrade for older databases. insertNextComment queues a comment, and insertIndividualPoint
 * reads the queue, encodes it, stores it with the point and clears the queue. Write methods close
 * the database when done, while query methods return open cursors that the caller must close.
 */
package miralin.com.miralin.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.Models.Nmea;
import miralin.com.miralin.NewApi.API.Models.PositionData;
import miralin.com.miralin.R;

public class DB_Manager extends SQLiteOpenHelper
{
    /**
     * Single shared helper created lazily by getInstance and kept in this static field for the
     * life of the process.
     */
    private static DB_Manager instance;

    /**
     * Used only for the confirmation toast in insertNextComment; null skips the toast.
     */
    private Context context = null;

    // static variables
    static final String dbName = "DB";

    static final String tripName ="tripName";
    static final String point_table ="point_table";
    static final String col_latitude ="latitude";
    static final String col_longitude ="longitude";
    static final String col_speed ="speed";
    static final String col_time ="time";
    static final String col_bearing ="bearing";
    static final String comment_table ="comment_table";
    static final String next_comment_id ="nextCommentId";
    static final String col_next_comment ="nextComment";
    static final String col_comment ="comment";
    static final String  tripID ="tripID";
    static final String  col_dataType ="dataType";



    static final String pointID ="pointId";

    static final String belongsTripID ="tripId";
    static final String  tripsEndDate="tripsEndDate";
    static final String trip_table = "trip_table";



    public DB_Manager(Context context)
    {
        // Version 43: raising it makes SQLiteOpenHelper run onUpgrade on existing databases.
        super(context, dbName, null, 43);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // col_time is declared LONG, which gives it numeric affinity in SQLite, so epoch
        // milliseconds inserted as quoted text are stored as integers; the REAL columns convert
        // quoted numbers the same way.
        db.execSQL("CREATE TABLE " + point_table + " ("+
                pointID +" INTEGER PRIMARY KEY AUTOINCREMENT,  " + tripName + " TEXT, " + col_latitude + " REAL, " +
                col_longitude + " REAL, " + belongsTripID + " INTEGER , "+ col_time + " LONG, "+ col_bearing +" REAL, " + col_speed +" REAL, " + col_dataType + " TEXT, "+ col_comment+ " TEXT " + ")");
        db.execSQL("CREATE TABLE " + trip_table+ " (" +
                tripID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ tripName +" TEXT, "+ tripsEndDate +" TEXT" + ")");
        db.execSQL("CREATE TABLE " + comment_table+ " ("+ next_comment_id +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ col_next_comment+ " TEXT" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Any version bump reruns the same steps, so each must tolerate an already-current schema:
       // CREATE uses IF NOT EXISTS, and an ADD COLUMN that fails because the column exists is
       // caught and logged.
       if(newVersion > oldVersion){
           db.execSQL("CREATE TABLE IF NOT EXISTS " + comment_table+ " ("+ next_comment_id +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ col_next_comment+ " TEXT" + ")");
           try{
            db.execSQL("ALTER TABLE "+ point_table + " ADD COLUMN "+ col_comment + " TEXT");
           }catch(SQLiteException e){
               Console.writeToLogs("onUpgrade", "comment row already exist");
           }
           try{
               db.execSQL("ALTER TABLE "+ point_table + " ADD COLUMN "+ col_dataType+ " TEXT");
           }catch(SQLiteException e){
               Console.writeToLogs("onUpgrade", "dataType row already exist");
           }

        }
    }

    /**
     * Lazy singleton: after the first call, ctx is ignored and the first instance is returned.
     */
    public static DB_Manager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DB_Manager(ctx);
        }
        return instance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign-key enforcement in SQLite is per connection, so it is switched on each time a
        // writable database is opened.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Stores every Nmea of data under data's title; tripId only gates the loop (skipped at -1) and
     * is not written. Numeric values are spliced in as quoted literals that the REAL and LONG
     * columns convert back to numbers, and only the title is bound as a parameter. Closes the
     * database afterwards.
     */
    @Deprecated
    private void insertNewPointsTrip( PositionData data , int tripId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        if(tripId != -1 && data.getNmeas()!= null) {
            for(int i = 0; i < data.getNmeas().size(); i++){
                Nmea nmea = data.getNmeas().get(i);
                db.execSQL("INSERT INTO "+ point_table +
                        " (" + tripName + ", " +
                        col_latitude + ", " +
                        col_longitude + ", " +
                        col_time + ", " +
                        col_bearing + ", " +
                        col_speed + ")" +
                        " VALUES " +
                        "(?" +
                        ", '" + String.valueOf(nmea.getLatitude()) +
                        "', '" + String.valueOf(nmea.getLongitude()) +
                        "', '" + String.valueOf(nmea.getDate().getTime()) +
                        "', '" + String.valueOf(nmea.getDirection()) +
                        "', '" + String.valueOf(nmea.getSpeed()) + "')",
                        new Object[]{String.valueOf(data.getTitle())});


                Log.d("insertNewPointsTrip", "Belongs to trip: " + tripId);

            }
        }
        db.close();
    }
    private String replaceSpecialChar(String text){

        String encodedComment="";
        if(text !=null &&  !text.equals("") && !text.equals(" ")) {
            text = text.toLowerCase();
            encodedComment = text;

            encodedComment = encodedComment.replace("é", "\\u00e9");
            encodedComment = encodedComment.replace("ê", "\\u00ea");
            encodedComment = encodedComment.replace("è", "\\u00e8");
            encodedComment = encodedComment.replace("ë", "\\u00eb");
            encodedComment = encodedComment.replace("à", "\\u00e0");
            encodedComment = encodedComment.replace("â", "\\u00e2");
            encodedComment = encodedComment.replace("á", "\\u00e1");
            encodedComment = encodedComment.replace("ã", "\\u00e3");
            encodedComment = encodedComment.replace("ä", "\\u00e4");
            encodedComment = encodedComment.replace("ï", "\\u00ef");
            encodedComment = encodedComment.replace("î", "\\u00ee");
            encodedComment = encodedComment.replace("ç", "\\u00e7");
            encodedComment = encodedComment.replace("ô", "\\u00f4");
            encodedComment = encodedComment.replace("&", "&#38;");
            encodedComment = encodedComment.replace("ù", "\\u00f9");
            encodedComment = encodedComment.replace("ú", "\\u00fa");
            encodedComment = encodedComment.replace("û", "\\u00fb");


        }
        else {
            return "";
        }
        return encodedComment;
    }

/**
 * Queues a comment for the next stored point. A space is appended, so "Hi" is stored as "Hi "; a
 * failed insert (result -1) is only logged.
 */
public void insertNextComment(String nextComment){
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put(col_next_comment,nextComment + " " );
    long result = db.insert(comment_table, null, contentValues);
    if(result == -1){
        Console.writeToLogs("insertNextComment", "Something went wrong when inserting the new comment");
    }
    Console.writeToLogs("insertNextComment", "Comment inserted: " + nextComment);
    db.close();
    if(context != null) {
        Toast.makeText(context, context.getString(R.string.comment_is_saved), Toast.LENGTH_LONG).show();
    }
}

/**
 * Returns every queued comment row; the caller must close the cursor.
 */
public Cursor getNextComment(){
     SQLiteDatabase db = this.getReadableDatabase();
     return db.rawQuery("SELECT * from "+comment_table, null);
}

/**
 * Deletes every queued comment row but keeps the table, then recounts: true only when the count is
 * 0, false when rows remain or no cursor came back.
 */
public boolean removeNextCommentTable(){
    SQLiteDatabase db = this.getReadableDatabase();
    db.delete(comment_table,null , null);
    Console.writeToLogs("removeNextCommentTable", "Comment table drop");
    Cursor cur = db.rawQuery( "SELECT * FROM " + comment_table+"", null);

    int count = -1;

    if (cur != null) {
        count = cur.getCount();
        cur.close();
    }

    if (count > 0) {
        return false;
    }
    if(count == -1){
        Log.e("remove nextComment","already have no entry");
        return false;
    }
    return true;
}

    public void insertIndividualPoint(Nmea nmea , String name ){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        String encodedComment="";
        Cursor nextComment = getNextComment();
        if(nextComment != null && nextComment.moveToFirst()){

            while(!nextComment.isAfterLast()){
                // Each queued row is appended to the running text and the whole text is
                // re-encoded; with one queued "Hi ", the point gets "hi ".
                encodedComment += nextComment.getString((nextComment.getColumnIndexOrThrow(col_next_comment)));

                encodedComment = replaceSpecialChar(encodedComment);
                Console.writeToLogs("insertIndividualPoint","comment encoded: "+ encodedComment);

            nextComment.moveToNext();
            }

        }
        nextComment.close();
        // A null nmea inserts nothing and leaves the queue in place.
        if(nmea != null ) {
            // Numeric fields are spliced in as quoted literals and converted by the REAL/LONG
            // column affinities; name, data type and comment are bound as parameters.
            db.execSQL("INSERT INTO "+ point_table +
                    " (" + tripName + ", " +
                    col_latitude + ", " +
                    col_longitude + ", " +
                    col_time + ", " +
                    col_bearing + ", " +
                    col_speed + ", "+
                    col_dataType + ","+
                    col_comment +")" +
                    " VALUES " +
                    "(?" +
                    ", '" + String.valueOf(nmea.getLatitude()) +
                    "', '" + String.valueOf(nmea.getLongitude()) +
                    "', '" + String.valueOf(nmea.getDate().getTime()) +
                    "', '" + String.valueOf(nmea.getDirection()) +
                    "', '" + String.valueOf(nmea.getSpeed()) +
                    "', ?" +
                    ", ?)",
                    new Object[]{String.valueOf(name), String.valueOf(nmea.getDataType()), encodedComment});
            // The queue is cleared only when a comment was attached, so a queued comment goes to
            // exactly one point.
            if(encodedComment !=""){
                removeNextCommentTable();
            }
        }

        db.close();






    }

    /**
     * Returns every point row; the caller closes the cursor.
     */
    public Cursor getAllPoints(){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * from "+point_table, new String[] {});
    }


    /**
     * Inserts a trip and returns its generated id, found by re-querying on the title; returns -1
     * when nothing matched.
     */
    public int insertNewTrip( PositionData data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        db.execSQL("INSERT INTO " + trip_table +
                " (" + tripName + ", " +
                tripsEndDate + ") " +
                " VALUES " +
                "(?" +
                ", ?)",
                new Object[]{String.valueOf(data.getTitle()), String.valueOf(data.getEndDate())});
        Cursor cur = db.rawQuery( "SELECT "+ tripID +" FROM " + trip_table + " WHERE "+ tripName +" = ?",
                new String[]{String.valueOf(data.getTitle())});
        int result = -1;
        if(cur != null) {
            // With duplicate titles this takes the last matching row in the result; with no row,
            // moveToLast fails and getString throws CursorIndexOutOfBoundsException, which is
            // caught below so -1 is returned.
            cur.moveToLast();
            int idIndex = cur.getColumnIndex(tripID);
            try {
                result = Integer.parseInt(cur.getString(idIndex));
            } catch (CursorIndexOutOfBoundsException e) {
                Log.e("Wrong index", "e: " + e);
            }
        }

        db.close();
        return result;
    }


    /**
     * Returns every trip row; the caller closes the cursor.
     */
    public Cursor getAllTrips(){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * from "+ trip_table, new String[] {});
    }

    /**
     * Same query as getAllPoints, returning every point row.
     */
    public Cursor getAllpointsCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * from "+point_table, new String[] {});
    }
    /**
     * Collects each trip's end-date text in query order; an empty table gives an empty list
     * because the count check skips the loop.
     */
    public ArrayList<String> getAllDates(){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String> data = new ArrayList<String>(){};
        Cursor cursor = db.rawQuery("SELECT "+ tripsEndDate+" from "+trip_table, new String[] {});

        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            do{
                data.add(cursor.getString(cursor.getColumnIndex(tripsEndDate)));
            }while(cursor.moveToNext());
        }
        return data;
    }
    /**
     * Deletes all points and trips (queued comments stay), then returns true only if point_table
     * is empty afterwards, and false if rows remain or no cursor came back.
     */
    public boolean removeTrips(){
       SQLiteDatabase db = this.getReadableDatabase();
       db.delete(point_table,null , null);
       db.delete(trip_table,null , null);
        Cursor cur = db.rawQuery( "SELECT * FROM " + point_table+"", null);

        int count = -1;

        if (cur != null) {
            count = cur.getCount();
        }

        if (count > 0) {
            return false;
        }
        if(count == -1){
            Log.e("removeTrips","already have no entry");
            return false;
        }
        return true;
    }





}
