/*
 * Stores per-file playback settings (speed, pitch, tempo, loop start and stop, and a "marry" text)
 * in the musicdb table of one SQLite file, sqview.db, held in the app's database directory.
 * createDataBase must run first: if no file opens, it copies a bundled asset of the same name into
 * place, then creates the music and musicdb tables and copies music rows into an empty musicdb.
 * Each data method opens the static myDataBase handle through openDataBase and calls close before
 * returning. Text values pass through CMyFunc.ReplaceChar before they are spliced into SQL
 * strings, and stored paths pass back through ReverseReplaceChar when read out.
 */
package com.myapp.sqview;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CDatabase extends SQLiteOpenHelper
{
	/**
	 * Default path, overwritten by the constructor; being static, every instance sees the value
	 * set by the most recently constructed one.
	 */
	private static String DB_NAME="/data/data/com.myapp.sqview/databases/sqview.db";

   
    /**
     * Static, so all instances share one handle, and each openDataBase call replaces it.
     */
    private static SQLiteDatabase myDataBase;
    private final Context myContext;

    public CDatabase(Context context) {
        super(context, "sqview.db", null, 1);
        // Uses the path the platform resolves for this context instead of the hard-coded default.
        DB_NAME = context.getDatabasePath("sqview.db").getPath();
        this.myContext = context;
    }

    /**
     *
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() {

        // True only when the file opens read-only; a missing or unreadable file gives false.
        boolean dbExist = checkDataBase();

        if (!dbExist) { //copy the empty db from assets if not exist
            // Makes the helper create the file (running onCreate) so the databases directory
            // exists before copyDataBase writes over it; if the copy fails, that helper-made file
            // stays.
            this.getReadableDatabase();
            try {
                copyDataBase();

            } catch (IOException e) {
            }
        }
        
        // Runs on every call, copied or not; IF NOT EXISTS makes repeat runs leave existing tables
        // alone.
        CreateTables();
    }
    
    private void CreateTables()
    {
        openDataBase();
        // music keeps loop points as int while musicdb stores them as double; music is only read,
        // as the source for the copy in CheckIfTableNeedsUpgrade.
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS music("
                + "path varchar(100),speed int, pitch int, tempo int, loopset int, loopstop int, marry varchar(100));");
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS musicdb("
                + "path varchar(100),speed int, pitch int, tempo int, loopset double, loopstop double, marry varchar(100));");
        CheckIfTableNeedsUpgrade();
        this.close();
    }
    
    /**
     * After the drop, CreateTables rebuilds an empty musicdb, so if music still has rows they are
     * copied into it again.
     */
    public void ReCreateTables()
    {
    	openDataBase();
    	myDataBase.execSQL("DROP TABLE musicdb;");
    	this.close();
    	CreateTables();
    }
 		
    /**
     * Any SQLiteException (no file, not a database) leaves checkDB null, so the result is false.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }
    
    public void CheckIfTableNeedsUpgrade()
    {
        // copy all values from music to musicdb
    	openDataBase();
    	Cursor cmusic = myDataBase.rawQuery("SELECT * FROM music;", null);
    	Cursor cmusicdb = myDataBase.rawQuery("SELECT * FROM musicdb;", null);
    	// Copies only when music has rows and musicdb has none, so the copy repeats only once
    	// musicdb has been emptied.
    	if( (cmusic.getCount()>0) && (cmusicdb.getCount()==0) )
    	{
    		for(int i=0;i<cmusic.getCount();i++)
    		{
    			cmusic.moveToPosition(i);
    			// Columns are read as strings and parsed, so a null or non-numeric value throws
    			// NumberFormatException; int loop values become doubles here.
    			InsertMusicDb(cmusic.getString(0), Integer.parseInt(cmusic.getString(1)),
    					Integer.parseInt(cmusic.getString(2)), Integer.parseInt(cmusic.getString(3)),
    					Double.parseDouble(cmusic.getString(4)),
    					Double.parseDouble(cmusic.getString(5)),
    					cmusic.getString(6));
    		}
    	}
    	cmusic.close();
    	cmusicdb.close();
    	this.close();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     *
     * */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(new File(DB_NAME).getName());

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(DB_NAME);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * On SQLiteException the static field keeps whatever handle it held before.
     */
    public void openDataBase() throws SQLException {

        try
        {
	    	//Open the database
	    	myDataBase = SQLiteDatabase.openDatabase(DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(SQLiteException e)
        {
        	
        }

    }

    /**
     * Closes the shared static handle as well as the helper's own database.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null) {
            myDataBase.close();
        }

        super.close();

    }

    /**
     * Runs only when the helper creates a new file, which createDataBase triggers just before the
     * asset copy overwrites it.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	db.execSQL("CREATE TABLE IF NOT EXISTS test(test varchar(10));");
    }

    /**
     * Empty, and the version passed in the constructor is fixed at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Upsert keyed on the escaped path; loop points are rounded to two places first, e.g. 7.128 is
     * stored as 7.13.
     */
    void InsertMusicDb(String path, int speed, int pitch, int tempo, double loopset, double loopstop, String marry) 
	{
		String cmdupdate="", cmdinsert="";
		String szpath, szmarry;
		double dloopset,dloopstop;
		szpath = CMyFunc.ReplaceChar(path);
		szmarry = CMyFunc.ReplaceChar(marry);
		dloopset = CMyFunc.round(loopset);
		dloopstop = CMyFunc.round(loopstop);
		
		// Both statements are built up front; the row lookup below decides which one runs.
		cmdupdate = "UPDATE musicdb SET speed="+speed+", pitch="+pitch+",";
		cmdupdate = cmdupdate + "tempo="+tempo+", loopset="+dloopset+", loopstop="+dloopstop+", marry='"+szmarry+"' WHERE path='"+szpath+"';"; 
		
		cmdinsert = "insert into musicdb values ('"+szpath+"'";
		cmdinsert = cmdinsert + ","+speed+","+pitch+","+tempo+","+dloopset+","+dloopstop+",'"+szmarry+"');";
		
		this.openDataBase();
		Cursor c = myDataBase.rawQuery("SELECT * FROM musicdb WHERE path='"+szpath+"';",null);
		if(c.getCount()>0)
		{
			myDataBase.execSQL( cmdupdate );
		}
		else
		{
			myDataBase.execSQL( cmdinsert );
		}
						
		c.close();
		// Each call closes the handle, so ImportDb reopens the database once per line.
		close();
	}
    
    /**
     * Returns six strings in column order speed, pitch, tempo, loopset, loopstop, marry, leaving
     * out path; when several rows match, only the first is used.
     */
    String[] GetMusicDbValues( String path )
    {
    	String ar[];
    	final int arcount = 6;
    	ar = new String[arcount];
    	String szpath;
    	szpath = CMyFunc.ReplaceChar(path);
    	
    	this.openDataBase();
		Cursor c = myDataBase.rawQuery("SELECT * FROM musicdb WHERE path='"+szpath+"';",null);
		if(c.getCount()>0)
		{
			// return records
			c.moveToFirst();
			ar[0] = c.getString(1);			//speed			
			ar[1] = c.getString(2);			//pitch
			ar[2] = c.getString(3);			//tempo
			ar[3] = c.getString(4);			//loopset
			ar[4] = c.getString(5);			//loopstop
			// The marry value is returned still escaped, with no ReverseReplaceChar.
			ar[5] = c.getString(6);								//marry
		}
		else
		{
			// return default record
			ar[0] = "0";
			ar[1] = "0";
			ar[2] = "0";
			ar[3] = "0";
			ar[4] = "0";
			ar[5] = "";
		}
		c.close();
		close();
    	return ar;
    }
    
    /**
     * Deletes each row whose unescaped path names no existing file; the path is escaped again so
     * the WHERE clause matches the stored form.
     */
    void CleanDb()
    {
    	String szpath;
    	this.openDataBase();
		Cursor c = myDataBase.rawQuery("SELECT * FROM musicdb;",null);
		if(c.getCount()>0)
		{
			for(int i=0;i<c.getCount();i++)
			{
				c.moveToPosition(i);
				szpath = c.getString(0);
				szpath = CMyFunc.ReverseReplaceChar(szpath);
	        	
				File file = new File(szpath);
				if(!file.exists())
				{
					myDataBase.execSQL( "DELETE from musicdb WHERE path='"+CMyFunc.ReplaceChar(szpath)+"';" );
				}
			}
		}
		c.close();
		close();
    }
    
    /**
     * Writes one line per row with seven fields, each followed by ";", e.g.
     * "/s/a.mp3;100;0;0;1.5;9.0;x;"; only the path is unescaped.
     */
    String ExportDb()
    {
    	String szres="";
    	String cmd;
		this.openDataBase();
		Cursor c = myDataBase.rawQuery("SELECT * FROM musicdb;",null);
		if(c.getCount()>0)
		{
			for(int i=0;i<c.getCount();i++)
			{
				c.moveToPosition(i);
				
				cmd = CMyFunc.ReverseReplaceChar(c.getString(0));
				szres = szres + cmd;	// path
				szres = szres + ";";
				cmd = c.getString(1);
				szres = szres + cmd;	// speed
				szres = szres + ";";
				cmd = c.getString(2);
				szres = szres + cmd;	// pitch
				szres = szres + ";";
				cmd = c.getString(3);
				szres = szres + cmd;	// tempo
				szres = szres + ";";			
				cmd = c.getString(4);
				szres = szres + cmd;	// loopset
				szres = szres + ";";	
				cmd = c.getString(5);
				szres = szres + cmd;	// loopstop
				szres = szres + ";";
				cmd = c.getString(6);
				szres = szres + cmd;	// marry
				szres = szres + ";";
				szres = szres + "\n";	// new line
			}
		}
		c.close();
		close();
		return szres;
    }
    
    /**
     * String.split drops trailing empty fields, so an exported row with an empty marry such as
     * "/s/a.mp3;100;0;0;1.5;9.0;;" gives six parts and takes the second branch.
     */
    void ImportDb(String szbuf)
    {
    	String[] strar = szbuf.split("\n");
    	for(int i=0;i<strar.length;i++)
    	{
    		String[] strdb = strar[i].split(";");
    		// Lines with any other count, such as a path holding a semicolon, are skipped.
    		if(strdb.length == 7) // path, speed, pitch, tempo, loopset, loopstop, marry
    		{
    			InsertMusicDb(strdb[0], Integer.parseInt(strdb[1]), Integer.parseInt(strdb[2]),
    					Integer.parseInt(strdb[3]), Double.parseDouble(strdb[4]),
    					Double.parseDouble(strdb[5]), strdb[6]);
    		}
    		else if(strdb.length == 6) // not marry
    		{
    			InsertMusicDb(strdb[0], Integer.parseInt(strdb[1]), Integer.parseInt(strdb[2]),
    					Integer.parseInt(strdb[3]), Double.parseDouble(strdb[4]),
    					Double.parseDouble(strdb[5]), "");
    		}
    	}
    }

}
