// Stand-in for the phone's media provider (authority "media"), which Robolectric lacks: audio rows,
// playlists and playlist members in an in-memory SQLite database. Runs and tests register it with
// Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY) and insert the
// rows a media scanner would have made.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreStandIn extends ContentProvider {
	private static final int AUDIO = 1;
	private static final int PLAYLISTS = 2;
	private static final int MEMBERS = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// These tables hold only a few columns, far fewer than the platform media store's.
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT,"
						+ " _display_name TEXT, duration INTEGER)");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
				db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER,"
						+ " play_order INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (MATCHER.match(uri)) {
		case AUDIO:
			qb.setTables("audio");
			break;
		case PLAYLISTS:
			qb.setTables("playlists");
			break;
		case MEMBERS:
			qb.setTables("audio JOIN members ON audio._id = members.audio_id");
			qb.appendWhere("members.playlist_id = ?");
			String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = uri.getPathSegments().get(3);
			if (selectionArgs != null)
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			selectionArgs = args;
			if (sortOrder == null)
				sortOrder = "play_order";
			break;
		default:
			return null;
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		switch (MATCHER.match(uri)) {
		case AUDIO:
			table = "audio";
			break;
		case PLAYLISTS:
			table = "playlists";
			break;
		case MEMBERS:
			table = "members";
			values = new ContentValues(values);
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
			break;
		default:
			return null;
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	/**
	 * No MIME type is given for any URI, unlike the platform provider.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes nothing and reports zero rows, where the platform provider removes the matching
	 * rows; update below likewise changes nothing.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
