package org.talrara.ccd.androidclient.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * A ContentProvider over one SQLite table. Every change calls notifyChange on the provider's
 * CONTENT_URI, so that the ContentObservers of the lists fire.
 */
public abstract class TableProvider extends ContentProvider {

	private final String mTable;
	private final String mColumns;
	private final Uri mContentUri;
	private SQLiteOpenHelper mOpenHelper;

	/** columns: the SQL column definitions that follow "_id INTEGER PRIMARY KEY AUTOINCREMENT". */
	protected TableProvider(String table, String columns, Uri contentUri) {
		mTable = table;
		mColumns = columns;
		mContentUri = contentUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), mTable + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + mTable
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + mColumns + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The query builder puts the selection inside "WHERE (...)", so a caller's selection may
		// close that parenthesis itself to add a GROUP BY clause.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(mTable);
		Cursor cursor = qb.query(mOpenHelper.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), mContentUri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
		notifyChange();
		return Uri.withAppendedPath(mContentUri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(mTable, values,
				selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(mTable, selection,
				selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(mContentUri, null);
	}
}
