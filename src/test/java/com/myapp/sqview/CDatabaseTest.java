/*
 * Checks CDatabase against a real SQLite file under Robolectric: saving, reading back, exporting,
 * importing, cleaning, and copying rows from an older music table. Each test gets its store from
 * db(), which creates the tables first. A song's saved values are read back as one comma-joined
 * string, in the order they were inserted.
 */
package com.myapp.sqview;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CDatabaseTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a CDatabase on the test application and creates its tables before returning, so each
	 * test can insert and read straight away.
	 */
	CDatabase db() {
		CDatabase db = new CDatabase(context);
		db.createDataBase();
		return db;
	}

	/**
	 * Joins with commas the values GetMusicDbValues returns for a path. An empty marry value shows
	 * as a trailing comma, as in 0,0,0,0,0,.
	 */
	static String values(CDatabase db, String path) {
		return String.join(",", db.GetMusicDbValues(path));
	}

	@Test
	public void saveTwiceUpdatesTheOneRowOfThatPath() {
		CDatabase db = db();
		// The path and the marry text hold an apostrophe and double quotes, to see that they
		// survive storage.
		db.InsertMusicDb("/m/It's.wav", 0, 21, 25, 1.234, 50.5, "Cue \"A\"");
		db.InsertMusicDb("/m/It's.wav", 0, 22, 26, 2, 40, "");
		// The second save replaces the first: the values read back are the second ones, and the
		// export has a single line.
		assertEquals("0,22,26,2,40,", values(db, "/m/It's.wav"));
		assertEquals(1, db.ExportDb().split("\n").length);
		// A loop start of 1.234 reads back as 1.23, and the marry text comes back in its
		// ReplaceChar form, not as typed.
		db.InsertMusicDb("/m/It's.wav", 0, 22, 26, 1.234, 40, "Cue \"A\"");
		assertEquals("0,22,26,1.23,40," + CMyFunc.ReplaceChar("Cue \"A\""), values(db, "/m/It's.wav"));
	}

	@Test
	public void unknownPathGivesTheDefaultRow() {
		// A path that was never saved still yields five zeros and an empty marry value instead of
		// failing.
		assertEquals("0,0,0,0,0,", values(db(), "/m/none.wav"));
	}

	@Test
	public void exportThenImportWithAndWithoutMarry() {
		CDatabase db = db();
		db.InsertMusicDb("/m/a.wav", 0, 21, 25, 1, 50, "Cue's");
		db.InsertMusicDb("/m/b.wav", 0, 22, 26, 2, 40, "");
		String out = db.ExportDb();
		// ReCreateTables empties the store, so the export after it is the empty string.
		db.ReCreateTables();
		assertEquals("", db.ExportDb());
		// The import text adds a line with six fields and no marry value, and a line with no
		// separators, which must not stop the other rows from loading.
		db.ImportDb(out + "/m/c.wav;0;23;27;3;30\nbroken line\n");
		assertEquals("0,21,25,1,50," + CMyFunc.ReplaceChar("Cue's"), values(db, "/m/a.wav"));
		assertEquals("0,22,26,2,40,", values(db, "/m/b.wav"));
		assertEquals("0,23,27,3,30,", values(db, "/m/c.wav"));
	}

	@Test
	public void cleanKeepsExistingFilesAndDropsMissingOnes() throws Exception {
		// The kept file exists on disk while /m/gone.wav does not; its apostrophe puts a quote
		// into the stored path.
		File kept = new File(context.getFilesDir(), "kept's.wav");
		kept.createNewFile();
		CDatabase db = db();
		db.InsertMusicDb(kept.getPath(), 0, 21, 25, 1, 50, "");
		db.InsertMusicDb("/m/gone.wav", 0, 22, 26, 2, 40, "");
		// CleanDb keeps the row whose file exists, while the missing file's row reads back as the
		// default.
		db.CleanDb();
		assertEquals("0,21,25,1,50,", values(db, kept.getPath()));
		assertEquals("0,0,0,0,0,", values(db, "/m/gone.wav"));
	}

	@Test
	public void oldMusicRowsAreCopiedOnlyIntoAnEmptyMusicdb() throws Exception {
		// Creates the older database file, with a music table and one row, before the activity
		// starts, so the app opens an existing file.
		context.getDatabasePath("sqview.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("sqview.db"), null);
		old.execSQL("CREATE TABLE music(path varchar(100),speed int, pitch int, tempo int,"
				+ " loopset int, loopstop int, marry varchar(100));");
		old.execSQL("INSERT INTO music VALUES ('/m/old.wav', 0, 21, 25, 3, 30, 'Cue')");
		old.close();
		// Starting the activity copies the old row into musicdb, which is read back through the
		// activity's own CDatabase.
		SqViewActivity a = AppDriver.start();
		assertEquals("0,21,25,3,30,Cue", values(a.m_db, "/m/old.wav"));
		a.m_db.InsertMusicDb("/m/old.wav", 0, 22, 26, 4, 40, "");
		// A second createDataBase, run while musicdb is no longer empty, must not copy the old row
		// over the newer save.
		db();
		assertEquals("0,22,26,4,40,", values(a.m_db, "/m/old.wav"));
	}
}
