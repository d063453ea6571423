// Stand-in for the phone's contacts provider (Android's ContactsProvider2, authorities "com.android.contacts" and legacy "contacts"), which Robolectric lacks: an in-memory SQLite store of raw contacts and their data rows (name, phone, IM/SIP, photo), serving the URIs, columns, inserts, updates and deletes the app uses. A contact's id is its raw contact's id.
package com.talravik.globaltalk.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider
{
	private static final String CC = ContactsContract.AUTHORITY;
	private static final String NAME = "'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
	private static final int CONTACTS = 1, CONTACT = 2, RAW_CONTACTS = 3, RAW_CONTACT_DATA = 4, DATA = 5, DATA_ROW = 6, PHONES = 7;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		matcher.addURI(CC, "contacts", CONTACTS);
		matcher.addURI(CC, "contacts/#", CONTACT);
		matcher.addURI(CC, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(CC, "raw_contacts/#/data", RAW_CONTACT_DATA);
		matcher.addURI(CC, "data", DATA);
		matcher.addURI(CC, "data/#", DATA_ROW);
		matcher.addURI(CC, "data/phones", PHONES);
		matcher.addURI(CC, "data/phones/#", DATA_ROW);
	}

	private static ContactsStandIn last;	// the previous test's stand-in, whose database register() closes
	private SQLiteOpenHelper db;

	/** Registers a new, empty stand-in under both authorities (tests and the start command call it). */
	public static ContactsStandIn register()
	{
		if (last != null) last.db.close();
		ProviderInfo info = new ProviderInfo();
		info.authority = CC + ";" + Contacts.AUTHORITY;
		return last = Robolectric.buildContentProvider(ContactsStandIn.class).create(info).get();
	}

	@Override
	public boolean onCreate()
	{
		db = new SQLiteOpenHelper(getContext(), null, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase d)
			{
				d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
				d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT, data2 TEXT, data5 TEXT, data15 BLOB)");
				String name = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = %s AND n.mimetype = " + NAME + " LIMIT 1) AS display_name";
				d.execSQL("CREATE VIEW v_raw AS SELECT _id, _id AS contact_id, account_type, account_name FROM raw_contacts");
				d.execSQL("CREATE VIEW v_contacts AS SELECT _id, " + String.format(name, "raw_contacts._id") + " FROM raw_contacts");
				d.execSQL("CREATE VIEW v_data AS SELECT data.*, raw_contact_id AS contact_id, " + String.format(name, "data.raw_contact_id") + " FROM data");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to)
			{
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (matcher.match(uri))
		{
		case CONTACTS: qb.setTables("v_contacts"); break;
		case RAW_CONTACTS: qb.setTables("v_raw"); break;
		case DATA: qb.setTables("v_data"); break;
		case PHONES:
			qb.setTables("v_data");
			qb.appendWhere("mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
			break;
		// contacts/# and raw_contacts/#/data match no query case and throw here, whereas Android's
		// contacts provider answers queries on them.
		default: throw new IllegalArgumentException("contacts stand-in: no query for " + uri);
		}
		return qb.query(db.getReadableDatabase(), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues v = new ContentValues(values);
		switch (matcher.match(uri))
		{
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.getWritableDatabase().insertOrThrow("raw_contacts", null, v));
		case RAW_CONTACT_DATA:
			v.put("raw_contact_id", Long.parseLong(uri.getPathSegments().get(1)));
			// fall through: a data row of that raw contact
		case DATA:
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.getWritableDatabase().insertOrThrow("data", null, v));
		default: throw new IllegalArgumentException("contacts stand-in: no insert for " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		switch (matcher.match(uri))
		{
		case DATA: return db.getWritableDatabase().update("data", values, "_id IN (SELECT _id FROM v_data WHERE " + (selection == null ? "1" : selection) + ")", args);
		case DATA_ROW: return db.getWritableDatabase().update("data", values, "_id = ?", new String[] { Long.toString(ContentUris.parseId(uri)) });
		// Contacts and raw contacts cannot be updated here, whereas Android's provider accepts
		// updates on them.
		default: throw new IllegalArgumentException("contacts stand-in: no update for " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		SQLiteDatabase d = db.getWritableDatabase();
		String[] id = { Long.toString(ContentUris.parseId(uri)) };
		switch (matcher.match(uri))
		{
		case CONTACT:
			d.delete("data", "raw_contact_id = ?", id);
			return d.delete("raw_contacts", "_id = ?", id);
		case DATA_ROW: return d.delete("data", "_id = ?", id);
		default: throw new IllegalArgumentException("contacts stand-in: no delete for " + uri);
		}
	}

	@Override
	public String getType(Uri uri)
	{
		// Returns null for every URI, unlike Android's contacts provider, which gives the MIME
		// type of the directory or item, such as ContactsContract.Contacts.CONTENT_TYPE.
		return null;
	}
}
