/*
 * Local SQLite store with two tables, ACHIVEMENTS and PLAYERDETAILS, whose columns are all TEXT
 * with no keys or constraints. Both tables are created on first open, and a version bump drops and
 * recreates them, losing every row. Each insert, update and delete helper opens the writable
 * database and reports success as a boolean. The two query methods return a cursor over all rows,
 * or null if the query throws, and the caller must close that cursor.
 */
package com.torvavel.blackjack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value triggers onUpgrade, which wipes both tables.
     */
    static final int  DB_VERSION = 1;
    public DBHelper(Context context) {
        super(context,"blackjack.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key, so the same ID can be stored twice, and an update or delete by
        // ID affects every copy.
        String ACHIVEMENTS = "CREATE TABLE ACHIVEMENTS (ID TEXT , ACHDESCRIPTION TEXT, "
                +"ACHCONSTRAINT TEXT,ACHREWARD TEXT,STATUS TEXT);";
        db.execSQL(ACHIVEMENTS);

        String PLAYERDETAILS = "CREATE TABLE PLAYERDETAILS (ID TEXT ,GAMEID TEXT,"
                +"USERNAME TEXT,PROFILEPIC TEXT,REWARDCOUNT TEXT,WEEKSCORE TEXT,"
                +"SERIES TEXT,PLAYCOUNT TEXT,WINCOUNT TEXT,PLAYERCOINS TEXT,"
                +"BONUSCOINS TEXT,WINNINGCOINS TEXT);";

        db.execSQL(PLAYERDETAILS);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_TABLE_ACHIVEMENTS = "DROP TABLE IF EXISTS ACHIVEMENTS;";
        db.execSQL(DROP_TABLE_ACHIVEMENTS);

        String DROP_TABLE_PLAYERDETAILS = "DROP TABLE IF EXISTS PLAYERDETAILS;";
        db.execSQL(DROP_TABLE_PLAYERDETAILS);
        // Recreates the empty schema after both tables are dropped.
        onCreate(db);
    }

    public boolean AddRecords(String ID,String ACHDESCRIPTION,String ACHCONSTRAINT,
                              String ACHREWARD,String STATUS)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues ContentVal = new ContentValues();

        ContentVal.put("ID",      ID);
        ContentVal.put("ACHDESCRIPTION",   ACHDESCRIPTION);
        ContentVal.put("ACHCONSTRAINT",   ACHCONSTRAINT);
        ContentVal.put("ACHREWARD",   ACHREWARD);
        ContentVal.put("STATUS",   STATUS);

        // insert returns the new row id, or -1 on failure.
        long insert = db.insert("ACHIVEMENTS",null,ContentVal);
        if(insert == -1){
            return false;
        }else{
            return true;
        }
    }

    public boolean UpdatePlayerDetails(String UpdateColumn,String UpdateValue,String ID)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues ContentVal = new ContentValues();

        // The column name is upper-cased and used as is, so it must name a PLAYERDETAILS column;
        // for example, "bonuscoins" becomes BONUSCOINS.
        String Column = UpdateColumn.toUpperCase();
        Log.d("PlayerDetailsDB ", "GAMEID: "+ ID + " Update Column : "+ Column + " Update Value : " + UpdateValue);

        ContentVal.put(Column, UpdateValue);
        // Rows are matched by GAMEID, not by ID; the method returns true if at least one row
        // changed.
        int update =  db.update("PLAYERDETAILS", ContentVal, "GAMEID = ?", new String[]{ID});
        return update > 0;
    }

    public boolean AddPlayerRecords(String ID,String GAMEID,String USERNAME,String PROFILEPIC,
                                    String REWARDCOUNT,String WEEKSCORE,String SERIES,
                                    String PLAYCOUNT,String WINCOUNT,String PLAYERCOINS,
                                    String BONUSCOINS,String WINNINGCOINS)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues ContentVal = new ContentValues();
        ContentVal.put("ID",         ID);
        ContentVal.put("GAMEID",     GAMEID);
        ContentVal.put("USERNAME",   USERNAME);
        ContentVal.put("PROFILEPIC", PROFILEPIC);
        ContentVal.put("REWARDCOUNT",REWARDCOUNT);
        ContentVal.put("WEEKSCORE",  WEEKSCORE);
        ContentVal.put("SERIES",     SERIES);
        ContentVal.put("PLAYCOUNT",  PLAYCOUNT);
        ContentVal.put("WINCOUNT",   WINCOUNT);
        ContentVal.put("PLAYERCOINS",   PLAYERCOINS);
        ContentVal.put("BONUSCOINS", BONUSCOINS);
        ContentVal.put("WINNINGCOINS",   WINNINGCOINS);
        long insert = db.insert("PLAYERDETAILS",null,ContentVal);
        if(insert == -1) {
            return false;
        }else{
            return true;
        }
    }

    public boolean DeleteAchivement(int ID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The int is bound as text, so 3 matches a stored "3" but not "03".
        long delete = db.delete("ACHIVEMENTS","ID = ?",new String[]{String.valueOf(ID)});
        if(delete == 0){
            return false;
        }else{
            return true;
        }
    }
    // Deletes all rows of the given table
    public boolean DeleteAllRecords(String TableName){
        SQLiteDatabase db = this.getWritableDatabase();
        String sTableName = TableName.toUpperCase();
        // An empty where clause deletes every row, and delete returns how many rows were removed.
        long nrecords = db.delete(sTableName,"",null);
        // Unlike the other methods, this one closes the database; the next call reopens it.
        db.close();
        Log.d("Achivement", "Deleted Records success : "+nrecords + " : "  + sTableName);
        // Returns false when the table was already empty.
        if((nrecords == 0) || (nrecords <= 0))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    public boolean UpdateAchivement(String ID,String STATUS)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues ContentVal = new ContentValues();

        Log.d("Achivement Update DB ", "id: "+ ID + " Status: " + STATUS);

        ContentVal.put("STATUS",STATUS);
        // Returns true when at least one row has this ID, even if it already had the same status.
        int update = db.update("ACHIVEMENTS",ContentVal,"ID = ?",new String[]{ID});
        return update > 0;
    }
    /**
     * An error thrown by the query is logged and returns null instead of a cursor.
     */
    public Cursor GetListOfAchivements(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor dbCursor = null;
        try{
            dbCursor = db.rawQuery("SELECT * FROM ACHIVEMENTS",null);
        }catch(Exception eSQL){
            Log.d("SQLException",""+eSQL);
        }
        return dbCursor;
    }
    /**
     * Returns every player row; callers read columns by name and must close the cursor.
     */
    public Cursor GetMyDetailsDB(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor dbCursor = null;
        try{
            dbCursor = db.rawQuery("SELECT * FROM PLAYERDETAILS",null);
        }catch(Exception eSQL){
            Log.d("SQLException",""+eSQL);
        }
        return dbCursor;
    }
}
