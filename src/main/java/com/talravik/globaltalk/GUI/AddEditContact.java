/*
 * Activity screen that creates a new phone contact or edits an existing one, with up to ten
 * phone-number rows and five SIP URI rows. It writes through ContactsContract on API level 5 or
 * higher and through the older Contacts provider below that. A static initializer reads the column
 * names, MIME types, URIs and phone-type codes once per class load, and every database method
 * branches on sdkVersion to choose which set to use. onCreate binds the row widgets, reads the
 * "action" extra and, for "edit", fills rows from AppCore's phone and SIP URI lookups, keeping
 * each row's database id in a hidden TextView. On save, "add" gathers the visible, non-empty rows
 * and inserts a whole contact, while "edit" renames the contact and then runs one insert, update
 * or delete per row, chosen by that row's flag text.
 */
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Widgets with the same digit suffix form one row: a phone row has a layout, EditText, type
 * Button, remove ImageButton, id TextView and flag TextView, indexed 0 to 9, and a SIP URI row has
 * the same parts without a type button, indexed 0 to 4.
 */
public class AddEditContact extends Activity {
	public EditText contactNameEditText = null;
	public Button phoneTypeButton0 = null;
	public Button phoneTypeButton1 = null;
	public Button phoneTypeButton2 = null;
	public Button phoneTypeButton3 = null;
	public Button phoneTypeButton4 = null;
	public Button phoneTypeButton5 = null;
	public Button phoneTypeButton6 = null;
	public Button phoneTypeButton7 = null;
	public Button phoneTypeButton8 = null;
	public Button phoneTypeButton9 = null;
	public ImageButton removeNumberButton0 = null;
	public ImageButton removeNumberButton1 = null;
	public ImageButton removeNumberButton2 = null;
	public ImageButton removeNumberButton3 = null;
	public ImageButton removeNumberButton4 = null;
	public ImageButton removeNumberButton5 = null;
	public ImageButton removeNumberButton6 = null;
	public ImageButton removeNumberButton7 = null;
	public ImageButton removeNumberButton8 = null;
	public ImageButton removeNumberButton9 = null;
	public ImageButton removeSipuriButton0 = null;
	public ImageButton removeSipuriButton1 = null;
	public ImageButton removeSipuriButton2 = null;
	public ImageButton removeSipuriButton3 = null;
	public ImageButton removeSipuriButton4 = null;
	public EditText phoneEditText0 = null;
	public EditText phoneEditText1 = null;
	public EditText phoneEditText2 = null;
	public EditText phoneEditText3 = null;
	public EditText phoneEditText4 = null;
	public EditText phoneEditText5 = null;
	public EditText phoneEditText6 = null;
	public EditText phoneEditText7 = null;
	public EditText phoneEditText8 = null;
	public EditText phoneEditText9 = null;
	public EditText sipuriEditText0 = null;
	public EditText sipuriEditText1 = null;
	public EditText sipuriEditText2 = null;
	public EditText sipuriEditText3 = null;
	public EditText sipuriEditText4 = null;
	/**
	 * Holds the database row id of the number shown in the row, as text; the update and delete
	 * paths skip a row whose id is empty, while insert ignores it.
	 */
	public TextView phoneIdTextView0 = null;
	public TextView phoneIdTextView1 = null;
	public TextView phoneIdTextView2 = null;
	public TextView phoneIdTextView3 = null;
	public TextView phoneIdTextView4 = null;
	public TextView phoneIdTextView5 = null;
	public TextView phoneIdTextView6 = null;
	public TextView phoneIdTextView7 = null;
	public TextView phoneIdTextView8 = null;
	public TextView phoneIdTextView9 = null;
	/**
	 * Holds the pending operation for the row as text; an edit save acts only on the exact values
	 * insert, update and delete, and onCreate binds a fieldFlagWatcher between this view and the
	 * matching EditText.
	 */
	public TextView phoneFlagTextView0 = null;
	public TextView phoneFlagTextView1 = null;
	public TextView phoneFlagTextView2 = null;
	public TextView phoneFlagTextView3 = null;
	public TextView phoneFlagTextView4 = null;
	public TextView phoneFlagTextView5 = null;
	public TextView phoneFlagTextView6 = null;
	public TextView phoneFlagTextView7 = null;
	public TextView phoneFlagTextView8 = null;
	public TextView phoneFlagTextView9 = null;
	/**
	 * Database id of each loaded SIP URI row, set in onCreate from the second column of
	 * AppCore.getContactSipUris.
	 */
	public TextView sipuriIdTextView0 = null;
	public TextView sipuriIdTextView1 = null;
	public TextView sipuriIdTextView2 = null;
	public TextView sipuriIdTextView3 = null;
	public TextView sipuriIdTextView4 = null;
	/**
	 * Pending operation text for each SIP URI row, read by chooseDbOperationOnEditSipuri with the
	 * same insert, update and delete values as the phone rows.
	 */
	public TextView sipuriFlagTextView0 = null;
	public TextView sipuriFlagTextView1 = null;
	public TextView sipuriFlagTextView2 = null;
	public TextView sipuriFlagTextView3 = null;
	public TextView sipuriFlagTextView4 = null;
	/**
	 * Row visibility drives two things: onCreate places each loaded number in the first row that
	 * is GONE, and getFormPhoneData reads only rows that are VISIBLE.
	 */
	public LinearLayout phoneLayout0 = null;
	public LinearLayout phoneLayout1 = null;
	public LinearLayout phoneLayout2 = null;
	public LinearLayout phoneLayout3 = null;
	public LinearLayout phoneLayout4 = null;
	public LinearLayout phoneLayout5 = null;
	public LinearLayout phoneLayout6 = null;
	public LinearLayout phoneLayout7 = null;
	public LinearLayout phoneLayout8 = null;
	public LinearLayout phoneLayout9 = null;
	public LinearLayout sipuriLayout0 = null;
	public LinearLayout sipuriLayout1 = null;
	public LinearLayout sipuriLayout2 = null;
	public LinearLayout sipuriLayout3 = null;
	public LinearLayout sipuriLayout4 = null;
	/**
	 * Taken from the "id" extra in edit mode; on API 5 or higher it is matched against the
	 * CONTACT_ID of raw contacts and data rows, below that it is the People row id, and both paths
	 * parse it with Long.parseLong.
	 */
	public String contactId = "";
	public String contactName = "";
	/**
	 * Number from the "numbertoadd" extra, prefilled into phone row 0 in add mode when it is
	 * non-empty.
	 */
	public String numberToAdd = "";
	public String originalName = "";
	public Button saveButton = null;
	public Button revertButton = null;
	/**
	 * Holds the most recent phone-type chooser that chooseType built and showed.
	 */
	AlertDialog dialog = null;
	public ImageButton addNumberButton = null;
	public ImageButton addSipuriButton = null;
	/**
	 * Either "add" or "edit" from the intent; saveContact does nothing for any other value.
	 */
	String action = "";
	/**
	 * Phone type codes set by the static initializer from whichever contacts API the device has;
	 * each keeps 0 if the reflective lookup throws before reaching it.
	 */
	private static int phoneTypeHome = 0;
	private static int phoneTypeMobile = 0;
	private static int phoneTypeWork = 0;
	private static int phoneTypeOther = 0;
	private static int phoneTypeFaxHome = 0;
	private static int phoneTypeFaxWork = 0;
	private static int phoneTypePager = 0;
	/**
	 * Names, MIME types and URIs for the ContactsContract tables; below API 5 these keep their
	 * empty or null defaults, and only the values assigned in the else branch of the initializer
	 * are set.
	 */
	private static String phoneMimeType = "";
	private static String phoneNumberColumn = "";
	private static String phoneTypeColumn = "";
	private static Uri phonesUri = null;
	private static String rawAccountType = "";
	private static String rawAccountName = "";
	private static String rawContactIdColumn = "";
	private static String rawRowIdColumn = "";
	private static Uri rawContactsUri = null;
	private static Uri dataUri = null;
	private static String dataRawContactIdColumn = "";
	private static String dataMimeTypeColumn = "";
	private static String structuredNameMimeType = "";
	private static String displayNameColumn = "";
	private static String contactsIdColumn = "";
	private static Uri contactsUri = null;
	private static String contactDataMimeType = "";
	private static String contactDataDirectory = "";
	/**
	 * Set from ContactsContract.Data on API 5 or higher and from Contacts.ContactMethods below
	 * that; dataContactIdColumn, which the edit rename filters on, is set in the same branches.
	 */
	private static Uri legacyDataUri = null;
	private static String dataContactIdColumn = "";
	private static String imDataColumn = "";
	private static String imTypeColumn = "";
	private static int imTypeOther = 0;
	private static String imProtocolColumn = "";
	private static int imProtocolJabber = 0;
	private static String imMimeType = "";
	private static int legacyImKind = 0;
	/**
	 * Chooses the API at every database call: 5 or higher uses the ContactsContract values above,
	 * lower uses the legacy Contacts provider directly.
	 */
	static int sdkVersion = 0;

	static {
		// Runs once when the class is loaded, before any instance exists, so every method sees
		// these statics either set or still at their defaults.
		sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 5) { // API level 5 or higher: read the ContactsContract constants by reflection
			Class c = null;
			try {
				// getField and f.get(c) read public static constants; the object argument of
				// Field.get is ignored for static fields, so passing the class works.
				c = Class
						.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
				Field f = null;
				f = c.getField("TYPE_HOME");
				phoneTypeHome = (Integer) f.get(c);
				f = c.getField("TYPE_MOBILE");
				phoneTypeMobile = (Integer) f.get(c);
				f = c.getField("TYPE_WORK");
				phoneTypeWork = (Integer) f.get(c);
				f = c.getField("TYPE_OTHER");
				phoneTypeOther = (Integer) f.get(c);
				f = c.getField("TYPE_FAX_HOME");
				phoneTypeFaxHome = (Integer) f.get(c);
				f = c.getField("TYPE_FAX_WORK");
				phoneTypeFaxWork = (Integer) f.get(c);
				f = c.getField("TYPE_PAGER");
				phoneTypePager = (Integer) f.get(c);
				f = c.getField("CONTENT_ITEM_TYPE");
				phoneMimeType = (String) f.get(c);
				f = c.getField("NUMBER");
				phoneNumberColumn = (String) f.get(c);
				f = c.getField("TYPE");
				phoneTypeColumn = (String) f.get(c);
				f = c.getField("CONTENT_URI");
				phonesUri = (Uri) f.get(c);

				// Each section resets c and f and loads the next nested class; one throw anywhere
				// skips all the sections after it, and their fields keep their defaults.
				c = null;
				f = null;
				
				c = Class.forName("android.provider.ContactsContract$RawContacts");
				f = c.getField("ACCOUNT_TYPE");
				rawAccountType = (String) f.get(c);
				f = c.getField("ACCOUNT_NAME");
				rawAccountName = (String) f.get(c);
				f = c.getField("CONTENT_URI");
				rawContactsUri = (Uri) f.get(c);
				f = c.getField("CONTACT_ID");
				rawContactIdColumn = (String) f.get(c);
				f = c.getField("_ID");
				rawRowIdColumn = (String) f.get(c);
				
				c = null;
				f = null;
				
				c = Class.forName("android.provider.ContactsContract$Data");
				f = c.getField("CONTENT_URI");
				dataUri = (Uri) f.get(c);
				f = c.getField("RAW_CONTACT_ID");
				dataRawContactIdColumn = (String) f.get(c);
				f = c.getField("MIMETYPE");
				dataMimeTypeColumn = (String) f.get(c);
				
				c = null;
				f = null;
				// Data is loaded a second time to read CONTACT_ID, the contact-level id column
				// that the edit rename filters on, besides the RAW_CONTACT_ID read above for the
				// name row of a new contact.
				c = Class.forName("android.provider.ContactsContract$Data");
				f = c.getField("CONTENT_URI");
				legacyDataUri = (Uri) f.get(c);
				f = c.getField("CONTACT_ID");
				dataContactIdColumn = (String) f.get(c);
				f = c.getField("MIMETYPE");
				contactDataMimeType = (String) f.get(c);
				
				c = null;
				f = null;
				// CONTENT_DIRECTORY is the path segment appended to a raw contact URI, so that an
				// insert there creates a data row belonging to that raw contact.
				c = Class.forName("android.provider.ContactsContract$Contacts$Data");
				f = c.getField("CONTENT_DIRECTORY");
				contactDataDirectory = (String) f.get(c);
								
				c = null;
				f = null;
				c = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredName");
				f = c.getField("CONTENT_ITEM_TYPE");
				structuredNameMimeType = (String) f.get(c);
				f = c.getField("DISPLAY_NAME");
				displayNameColumn = (String) f.get(c);
				
				c = null;
				f = null;
				c = Class.forName("android.provider.ContactsContract$Contacts");
				f = c.getField("CONTENT_URI");
				contactsUri = (Uri) f.get(c);
				f = c.getField("_ID");
				contactsIdColumn = (String) f.get(c);
				
				c = null;
				f = null;
				// SIP URIs are stored as IM rows: type other, the Jabber protocol, and data
				// prefixed with sip:, so these columns and codes are needed by every SIP URI
				// write.
				c = Class.forName("android.provider.ContactsContract$CommonDataKinds$Im");
				f = c.getField("DATA");
				imDataColumn = (String) f.get(c);
				f = c.getField("TYPE");
				imTypeColumn = (String) f.get(c);
				f = c.getField("TYPE_OTHER");
				imTypeOther = (Integer) f.get(c);
				f = c.getField("CONTENT_ITEM_TYPE");
				imMimeType =  (String) f.get(c);
				f = c.getField("PROTOCOL");
				imProtocolColumn = (String) f.get(c);
				f = c.getField("PROTOCOL_JABBER");
				imProtocolJabber = (Integer) f.get(c);
			} catch (Throwable e) {
				// Throwable is caught so that a missing class or field only gets logged and does
				// not stop the class from loading.
				AppCore.getInstance().log(3,
						"ERROR, contactdetails Throwable at contacts class loader: "
								+ e.toString());
			}
		} else {
			// older API: the legacy contacts values are set directly,
			// there is no need to read them by reflection
			phoneTypeHome = Contacts.Phones.TYPE_HOME;
			phoneTypeMobile = Contacts.Phones.TYPE_MOBILE;
			phoneTypeWork = Contacts.Phones.TYPE_WORK;
			phoneTypeOther = Contacts.Phones.TYPE_OTHER;
			phoneTypeFaxHome = Contacts.Phones.TYPE_FAX_HOME;
			phoneTypeFaxWork = Contacts.Phones.TYPE_FAX_WORK;
			phoneTypePager = Contacts.Phones.TYPE_PAGER;
			// Below API 5 the legacy contact methods table and its person column fill the same
			// fields that the newer branch reads from Data.
			legacyDataUri = Contacts.ContactMethods.CONTENT_URI;
			dataContactIdColumn = "person";
			imDataColumn = "data";
			imTypeColumn = "type";
			legacyImKind = Contacts.KIND_IM;
		}
	}

	/**
	 * Attaches a new fieldFlagWatcher, built with this activity and the row's flag TextView, to
	 * the row's EditText; if that fails the error is logged and the row gets no watcher.
	 */
	private void bindFlagWatcher(EditText editText, TextView textViewFlag) {
		try {
			TextWatcher watcher = new fieldFlagWatcher(this, textViewFlag);
			editText.addTextChangedListener(watcher);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact SetFlagForFields", e);
		}
	}
	
	/**
	 * Shows one stored number in a row: makes the row visible, puts the number in the EditText and
	 * the database id in the hidden id TextView, and turns the type code into its label on the
	 * type button.
	 */
	private void fillPhoneLayout(LinearLayout flayout,
			EditText fphoneEditText, Button fphoneTypeButton,
			TextView fphoneIdTextView, String number, String type, String id) {
		try {
			// getFormPhoneData reads only rows that are visible.
			flayout.setVisibility(View.VISIBLE);
			fphoneEditText.setText(number);
			fphoneIdTextView.setText(id);
			
			String localType = "";
			try {
				// The type arrives as a numeric string; a code matching none of the seven known
				// types, or text that parseInt rejects, shows the other label. Example: a stored
				// custom type shows other, getPhoneType maps that label back to phoneTypeOther,
				// and an update on save then writes the other code.
				int intType = Integer.parseInt(type);
				if (intType == phoneTypeHome) {
					localType = getResources().getString(
							R.string.home);
				} else if (intType == phoneTypeMobile) {
					localType = getResources().getString(
							R.string.mobile);
				} else if (intType == phoneTypeWork) {
					localType = getResources().getString(
							R.string.work);
				} else if (intType == phoneTypeOther) {
					localType = getResources().getString(
							R.string.other);
				} else if (intType == phoneTypeFaxHome) {
					localType = getResources().getString(
							R.string.fax_home);
				} else if (intType == phoneTypeFaxWork) {
					localType = getResources().getString(
							R.string.fax_work);
				} else if (intType == phoneTypePager) {
					localType = getResources().getString(
							R.string.pager);
				} else {
					localType = getResources().getString(
							R.string.other);
				}
			} catch (Throwable e) {
				// A parse failure still sets the other label, so the button never stays blank.
				AppCore.getInstance().log(3, "addeditcontact FillPhoneLayout inner", e);
				localType = getResources().getString(
						R.string.other);
			}
			fphoneTypeButton.setText(localType);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact FillPhoneLayout", e);
		}
	}
	
	/**
	 * Applies one SIP URI row's pending change in edit mode according to its flag text: insert
	 * adds a new IM row, update rewrites the row whose id is shown, delete removes it, and any
	 * other flag text does nothing.
	 */
	private void chooseDbOperationOnEditSipuri(TextView textViewFlag, TextView textViewId,
			EditText editText) {
		Cursor cursor = null;
		try {
			// Flag and id are read as text; an empty id makes update and delete skip the row,
			// while insert does not use the id.
			String actionFlag = textViewFlag.getText().toString();
			String id = textViewId.getText().toString();
			if (actionFlag == null) {
				return;
			} else if (actionFlag.equals("insert")) {
				try {
					// Blank or whitespace-only text inserts nothing, so an empty new row is never
					// stored.
					String s = editText.getText().toString().trim();
					if (s != null && s.length() > 0) {
						if (sdkVersion >= 5) {
							String personId = "";
							// contactId is a contact-level id, but a new data row has to belong to
							// a raw contact, so the raw contacts whose CONTACT_ID matches are
							// queried and the _ID of the first one is used.
							cursor = getContentResolver()
								.query(
										rawContactsUri,
										new String[] {
												rawRowIdColumn },
										rawContactIdColumn
												+ " = ?",
										new String[] { contactId }, null);
						
							if (cursor != null && cursor.moveToFirst()) {
								personId = cursor.getString(cursor.getColumnIndex(rawRowIdColumn));
							}
							
							// Closed here as soon as the id has been read; the finally block
							// closes it only when an exception skipped this step.
							if (cursor != null) {
								try {
									cursor.close();
									cursor = null;
								} catch (Throwable e) {
								}
							}
							
							// When no raw contact matches, personId stays empty and nothing is
							// inserted.
							if (personId != null && personId.length() > 0) {
								// Builds rawContacts/<raw id>/<data directory>, so the new data
								// row is tied to that raw contact through the URI and
								// RAW_CONTACT_ID is not put in the values.
								Uri personUri = Uri.withAppendedPath(
										ContentUris.withAppendedId(
												rawContactsUri, Long.parseLong(personId)),
										contactDataDirectory);
								
								ContentValues rawValues = new ContentValues();
								rawValues.clear();
								rawValues.put(dataMimeTypeColumn, imMimeType);
								rawValues.put(imTypeColumn, imTypeOther);
								rawValues.put(imProtocolColumn, imProtocolJabber);
								// The sip: prefix is added on every write path, so text typed as
								// 1001 is stored as sip:1001.
								rawValues.put(imDataColumn, "sip:" + s);
								
								getContentResolver().insert(personUri, rawValues);
							}
						} else {
							ContentValues values = new ContentValues();
							values.clear();
							
							// Below API 5 the row goes under people/<contactId>/contact_methods,
							// where contactId is the legacy People row id.
							Uri contactMethodsUri = Uri.withAppendedPath(
									ContentUris.withAppendedId(
											Contacts.People.CONTENT_URI,
											Long.parseLong(contactId)),
									"contact_methods"); 
							
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_IM); // instant messaging entry
							values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
							values.putNull(Contacts.ContactMethods.LABEL);
							// AUX_DATA carries the protocol in the encoded form that
							// encodePredefinedImProtocol produces, the legacy counterpart of the
							// PROTOCOL column used on newer APIs.
							values.put(
									Contacts.ContactMethods.AUX_DATA,
									Contacts.ContactMethods
											.encodePredefinedImProtocol(Contacts.ContactMethods.PROTOCOL_JABBER));
							values.put(Contacts.ContactMethods.DATA, "sip:"
									+ s);
							
							getContentResolver().insert(contactMethodsUri, values);
						}
					}
				} catch (Throwable e) {
					AppCore.getInstance().log(3, "addeditcontact EditInsertSipuri", e);
				}
			} else if (actionFlag.equals("update")) {
				// Only rows loaded from the database carry an id, and update needs it to address
				// the row.
				if (id != null && id.length() > 0) {
					try {
						String s = editText.getText().toString().trim();
						// An emptied field updates nothing, so the stored URI stays as it was.
						if (s != null && s.length() > 0) {
							if (sdkVersion >= 5) {
								ContentValues values = new ContentValues();
								values.clear();
								values.put(imDataColumn, "sip:" + s);
								// On API 5 or higher the id is a Data row _ID, so Data/<id>
								// addresses the row without the contact id.
								Uri dataRowUri = ContentUris.withAppendedId(
										dataUri, Long.parseLong(id));
								getContentResolver().update(dataRowUri, values, null,
										null);
							} else {
								ContentValues values = new ContentValues();
								values.clear();
								
								// The legacy path addresses the method as
								// people/<contactId>/contact_methods/<id>, so both ids must parse
								// as longs; a NumberFormatException is caught and logged below.
								Uri contactMethodUri = Uri.withAppendedPath(
										ContentUris.withAppendedId(
												android.provider.Contacts.People.CONTENT_URI,
												Long.parseLong(contactId)),
										"contact_methods");
								
								contactMethodUri = ContentUris.withAppendedId(
										contactMethodUri, Long.parseLong(id));

								values.put(Contacts.ContactMethods.DATA, "sip:"
										+ s);
								
								getContentResolver().update(contactMethodUri, values,
										null, null);
							}
						}
					} catch (Throwable e) {
						AppCore.getInstance().log(3, "addeditcontact EditUpdateSipuri", e);
					}
				}
			} else if (actionFlag.equals("delete")) {
				// Delete needs only the stored id and does not look at the text, so a row whose
				// text was cleared is still deleted when its flag says delete.
				if (id != null && id.length() > 0) {
					try {
						if (sdkVersion >= 5) {
							Uri dataRowUri = ContentUris.withAppendedId(
									dataUri, Long.parseLong(id));
							getContentResolver().delete(dataRowUri, null, null);
						} else {
							Uri contactMethodsUri = Uri.withAppendedPath(
									ContentUris.withAppendedId(
											android.provider.Contacts.People.CONTENT_URI,
											Long.parseLong(contactId)),
									"contact_methods"); 
							
							contactMethodsUri = ContentUris.withAppendedId(
									contactMethodsUri, Long.parseLong(id));
							getContentResolver().delete(contactMethodsUri, null, null);
						}  
					} catch (Throwable e) {
						AppCore.getInstance().log(3, "addeditcontact EditDeleteSipuri", e);
					}
				}
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(3, "addeditcontact ChooseDbOperationOnEditSipuri", e);
		} finally {
			// Closes the cursor when an exception came between the query and the early close
			// above.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
				}
				cursor = null;
			}
		}
	}
	
	/**
	 * typeCode is the numeric type code as a string, as getPhoneType returns it, not the
	 * label on the button.
	 */
	private void chooseDbOperationOnEditPhone(TextView textViewFlag, TextView textViewId,
			EditText editTextPhone, String typeCode) {
		Cursor cursor = null;
		try {
			// Same flag rules as the SIP URI version: insert, update and delete act, any other
			// text does nothing, and update and delete need a non-empty stored id.
			String actionFlag = textViewFlag.getText().toString();
			String id = textViewId.getText().toString();
			
			if (actionFlag == null) {
				return;
			} else if (actionFlag.equals("insert")) {
				try {
					String s = editTextPhone.getText().toString().trim();
					if (s != null && s.length() > 0) {
						if (sdkVersion >= 5) {
							String personId = "";
							// The phone row is attached to the first raw contact whose CONTACT_ID
							// equals contactId, found by the same lookup as for SIP URIs.
							cursor = getContentResolver()
								.query(
										rawContactsUri,
										new String[] {
												rawRowIdColumn },
										rawContactIdColumn
												+ " = ?",
										new String[] { contactId }, null);
						
							if (cursor != null && cursor.moveToFirst()) {
								personId = cursor.getString(cursor.getColumnIndex(rawRowIdColumn));
							}
							
							if (cursor != null) {
								try {
									cursor.close();
									cursor = null;
								} catch (Throwable e) {
								}
							}
							
							if (personId != null && personId.length() > 0) {
								
								Uri personUri = ContentUris
										.withAppendedId(
												rawContactsUri,
												Long
														.parseLong(personId));
								
								personUri = Uri.withAppendedPath(
										personUri,
										contactDataDirectory);
								
								ContentValues rawValues = new ContentValues();
								rawValues.clear();
								rawValues.put(dataMimeTypeColumn,
										phoneMimeType);
								
								// typeCode is parsed here; an empty string, which getPhoneType
								// returns after an error, or any other non-number falls back to
								// phoneTypeOther.
								int phoneType = phoneTypeOther;
								try {
									phoneType = Integer.parseInt(typeCode.trim());
								} catch (Throwable e) {
									phoneType = phoneTypeOther;
								}
								
								rawValues.put(phoneTypeColumn, phoneType);
								rawValues.put(phoneNumberColumn, s);
								getContentResolver().insert(personUri, rawValues);
							
							} 
						} else {
							
							// Below API 5 the number goes under people/<contactId>/phones, with
							// only NUMBER and TYPE set.
							ContentValues phoneValues = new ContentValues();
							phoneValues.clear();
							
							phoneValues.put(Contacts.Phones.NUMBER, s);
							
							int phoneType = phoneTypeOther;
							try {
								phoneType = Integer.parseInt(typeCode.trim());
							} catch (Throwable e) {
								phoneType = phoneTypeOther;
							}
							
							phoneValues.put(Contacts.Phones.TYPE, Integer
									.valueOf(phoneType));
							Uri phoneUri = Uri.withAppendedPath(
									ContentUris.withAppendedId(
											android.provider.Contacts.People.CONTENT_URI,
											Long.parseLong(contactId)),
									android.provider.Contacts.People.Phones.CONTENT_DIRECTORY);
							getContentResolver().insert(phoneUri, phoneValues);
						}
					}
				} catch (Throwable e) {
					AppCore.getInstance().log(3, "addeditcontact EditInsertPhone", e);
				}
			} else if (actionFlag.equals("update")) {
				if (id != null && id.length() > 0) {
					try {
						String s = editTextPhone.getText().toString().trim();
						if (s != null && s.length() > 0) {
							// Number and type are rewritten together from the row's current text
							// and the code for its button label.
							if (sdkVersion >= 5) {
								ContentValues values = new ContentValues();
								values.clear();
								values.put(phoneNumberColumn, s);
								
								int phoneType = phoneTypeOther;
								try {
									phoneType = Integer.parseInt(typeCode.trim());
								} catch (Throwable e) {
									phoneType = phoneTypeOther;
								}
								values.put(phoneTypeColumn, phoneType);
								
								// phonesUri/<id> addresses the data row of this number by the id
								// that fillPhoneLayout stored in the row.
								Uri phoneUpdateUri = ContentUris.withAppendedId(
										phonesUri, Long.parseLong(id));
	                            getContentResolver().update(phoneUpdateUri, values, null, null);
							} else {
								ContentValues values = new ContentValues();
								values.clear();
								
								values.put(Contacts.Phones.NUMBER, s);
								
								int phoneType = phoneTypeOther;
								try {
									phoneType = Integer.parseInt(typeCode.trim());
								} catch (Throwable e) {
									phoneType = phoneTypeOther;
								}
								values.put(Contacts.Phones.TYPE, Integer.valueOf(phoneType));
								
								// Legacy phones are addressed by their own _ID in Contacts.Phones,
								// without the person path, so contactId is not needed for this
								// update.
								Uri phoneUpdateUri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, Long
										.parseLong(id));
								
								getContentResolver().update(phoneUpdateUri, values, null,
										null);
							}
						}
					} catch (Throwable e) {
						AppCore.getInstance().log(3, "addeditcontact EditUpdatePhone", e);
					}
				}
			} else if (actionFlag.equals("delete")) {
				if (id != null && id.length() > 0) {
					try {
						if (sdkVersion >= 5) {
							// Delete uses the same phonesUri/<id> address as update, on the stored
							// id alone.
							Uri phoneDeleteUri = ContentUris.withAppendedId(phonesUri, Long
									.parseLong(id));
							getContentResolver().delete(phoneDeleteUri, null, null);
						} else {
							Uri phoneDeleteUri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, Long
									.parseLong(id));
							getContentResolver().delete(phoneDeleteUri, null, null);
						}
					} catch (Throwable e) {
						AppCore.getInstance().log(3, "addeditcontact EditDeletePhone", e);
					}
				}
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(3, "addeditcontact ChooseDbOperationOnEditPhone",
					e);
		} finally {
			// Closes the cursor when an exception came between the query and the early close
			// above.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
				}
				cursor = null;
			}
		}
	}

	/**
	 * Shows a warning dialog that Back cannot dismiss; its Ok button dismisses it and calls
	 * saveDialogOkListener.
	 */
	private void showAlertWindow(String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new saveDialogOkListener(this));
			
			AlertDialog alert = builder.create();
			alert.setTitle(title);
			alert.setIcon(R.drawable.icon_warning);
			alert.show();
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact AlertWindow", e);
		}
	}

	/**
	 * Creates a whole contact below API 5: one People row with the name and STARRED 0, then a
	 * phone row for each phones entry and an IM contact method for each sipuris entry, under the
	 * new person's URI. phones rows are {number, type code, id} and sipuris rows are {uri, id};
	 * the id columns are not read here.
	 */
	private void insertContactOldApi(String displayName, String[][] phones, String[][] sipuris) {
		try {
			ContentResolver cr = getContentResolver();
			if (cr == null) {
				AppCore.getInstance()
						.log(3, "ERROR, addeditcontact SaveNewContact cannot create ContentResolver");
			} else {
				ContentValues values = new ContentValues();
				values.put(android.provider.Contacts.PeopleColumns.NAME,
						displayName);
				values.put(Contacts.PeopleColumns.STARRED, 0);
				Uri newContactUri = cr.insert(
						android.provider.Contacts.People.CONTENT_URI, values);
				// When the People insert returns null, no phone or SIP URI rows are written.
				if (newContactUri != null) {
					if (phones != null && phones.length > 0) {
						for (int j = 0; j < phones.length; j++) {
							ContentValues phoneValues = new ContentValues();
							Uri newPhoneSubUri = null;
							newPhoneSubUri = android.net.Uri
									.withAppendedPath(
											newContactUri,
											android.provider.Contacts.People.Phones.CONTENT_DIRECTORY);
							phoneValues.put(Contacts.Phones.NUMBER, phones[j][0]);
							
							// An unparseable type code, such as the empty string, falls back to
							// phoneTypeOther, as on the other insert paths.
							int type = phoneTypeOther;
							try {
								type = Integer.parseInt(phones[j][1].trim());
							} catch (Throwable e) {
								type = phoneTypeOther;
							} 
							
							phoneValues.put(Contacts.Phones.TYPE, Integer.valueOf(type));
							cr.insert(newPhoneSubUri, phoneValues);
							phoneValues.clear();
						}
					}
					if (sipuris != null && sipuris.length > 0) {
						for (int i = 0; i < sipuris.length; i++) {
							ContentValues contactValues = new ContentValues();
							
							Uri contactMethodsUri = Uri.withAppendedPath(
									newContactUri,
									"contact_methods"); 
							
							contactValues.put(Contacts.ContactMethods.KIND, Contacts.KIND_IM); // instant messaging entry
							contactValues.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
							contactValues.putNull(Contacts.ContactMethods.LABEL);
							contactValues.put(
									Contacts.ContactMethods.AUX_DATA,
									Contacts.ContactMethods
											.encodePredefinedImProtocol(Contacts.ContactMethods.PROTOCOL_JABBER));
							// sipuris[i][0] is the trimmed URI text from the form, stored with the
							// sip: prefix as on every write path.
							contactValues.put(Contacts.ContactMethods.DATA, "sip:"
									+ sipuris[i][0]);
							
							cr.insert(contactMethodsUri, contactValues);
							contactValues.clear();
						} // for
					} // if creating sip accounts
				} // if contentUri not null
			} // if ContentResolver
		} catch (Throwable e) {
			AppCore.getInstance().log(3, "addeditcontact InsertContactOldApi", e);
		}
	}

	/**
	 * Reverses the label mapping in fillPhoneLayout: compares the trimmed button label with the
	 * seven localized type strings and returns the matching type code as a decimal string. A blank
	 * or unknown label gives phoneTypeOther's code; only an exception, for example on a null
	 * button, returns the empty string.
	 */
	private String getPhoneType(Button btn) {
		String phoneType = "";
		try {
			String label = btn.getText().toString().trim();
			if (label != null && label.length() > 0) {
				if (label.equals(getResources().getString(
						R.string.home))) {
					phoneType = Integer.toString(phoneTypeHome);
				} else if (label.equals(getResources().getString(
						R.string.mobile))) {
					phoneType = Integer.toString(phoneTypeMobile);
				} else if (label.equals(getResources().getString(
						R.string.work))) {
					phoneType = Integer.toString(phoneTypeWork);
				} else if (label.equals(getResources().getString(
						R.string.other))) {
					phoneType = Integer.toString(phoneTypeOther);
				} else if (label.equals(getResources().getString(
						R.string.fax_home))) {
					phoneType = Integer.toString(phoneTypeFaxHome);
				} else if (label.equals(getResources().getString(
						R.string.fax_work))) {
					phoneType = Integer.toString(phoneTypeFaxWork);
				} else if (label.equals(getResources().getString(
						R.string.pager))) {
					phoneType = Integer.toString(phoneTypePager);
				} else {
					phoneType = Integer.toString(phoneTypeOther);
				}
			} else {
				phoneType = Integer.toString(phoneTypeOther);
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact GetPhoneType", e);
		}
		return phoneType;
	}

	/**
	 * Scans rows 0 to 9 in order and keeps those whose layout is VISIBLE and whose trimmed number
	 * is non-empty, returning String[n][3] of {number, type code, id}. Returns null, not an empty
	 * array, when no row qualifies or an exception comes before the array is built. Example: rows
	 * 0 and 2 visible with numbers and row 1 hidden give two entries, from rows 0 and 2, at
	 * indices 0 and 1.
	 */
	private String[][] getFormPhoneData() {
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		String[][] phones = null;
		try {
			if (phoneLayout0.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText0.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton0));
					ids.add(phoneIdTextView0.getText().toString());
				}
			}
			if (phoneLayout1.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText1.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton1));
					ids.add(phoneIdTextView1.getText().toString());
				}
			}
			if (phoneLayout2.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText2.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton2));
					ids.add(phoneIdTextView2.getText().toString());
				}
			}
			if (phoneLayout3.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText3.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton3));
					ids.add(phoneIdTextView3.getText().toString());
				}
			}
			if (phoneLayout4.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText4.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton4));
					ids.add(phoneIdTextView4.getText().toString());
				}
			}
			if (phoneLayout5.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText5.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton5));
					ids.add(phoneIdTextView5.getText().toString());
				}
			}
			if (phoneLayout6.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText6.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton6));
					ids.add(phoneIdTextView6.getText().toString());
				}
			}
			if (phoneLayout7.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText7.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton7));
					ids.add(phoneIdTextView7.getText().toString());
				}
			}
			if (phoneLayout8.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText8.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton8));
					ids.add(phoneIdTextView8.getText().toString());
				}
			}
			if (phoneLayout9.getVisibility() == View.VISIBLE) {
				String nr = "";
				nr = phoneEditText9.getText().toString().trim();
				if (nr != null && nr.length() > 0) {
					numbers.add(nr);
					types.add(getPhoneType(phoneTypeButton9));
					ids.add(phoneIdTextView9.getText().toString());
				}
			}
			// The three lists always grow together, so index i in each belongs to the same row.
			int count = numbers.size();
			if (count > 0) {
				int[] sizePhone = {count, 3};
				// Array.newInstance with the dimensions {count, 3} builds a rectangular
				// String[count][3], the same as new String[count][3].
				phones = (String[][]) Array.newInstance(String.class, sizePhone);				
				for (int i = 0; i < count; i++) {
					phones[i][0] = numbers.get(i);
					phones[i][1] = types.get(i);
					phones[i][2] = ids.get(i);
				}
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact GetFormPhoneData", e);
		}

		return phones;
	}

	/**
	 * Same scan over the five SIP URI rows, returning String[n][2] of {uri, id}, or null when no
	 * row qualifies.
	 */
	private String[][] getFormSipuriData() {
		ArrayList<String> sipuris = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		String[][] sipUris = null;
		try {
			if (sipuriLayout0.getVisibility() == View.VISIBLE) {
				String sip = "";
				sip = sipuriEditText0.getText().toString().trim();
				if (sip != null && sip.length() > 0) {
					sipuris.add(sip);
					ids.add(sipuriIdTextView0.getText().toString());
				}
			}
			if (sipuriLayout1.getVisibility() == View.VISIBLE) {
				String sip = "";
				sip = sipuriEditText1.getText().toString().trim();
				if (sip != null && sip.length() > 0) {
					sipuris.add(sip);
					ids.add(sipuriIdTextView1.getText().toString());
				}
			}
			if (sipuriLayout2.getVisibility() == View.VISIBLE) {
				String sip = "";
				sip = sipuriEditText2.getText().toString().trim();
				if (sip != null && sip.length() > 0) {
					sipuris.add(sip);
					ids.add(sipuriIdTextView2.getText().toString());
				}
			}
			if (sipuriLayout3.getVisibility() == View.VISIBLE) {
				String sip = "";
				sip = sipuriEditText3.getText().toString().trim();
				if (sip != null && sip.length() > 0) {
					sipuris.add(sip);
					ids.add(sipuriIdTextView3.getText().toString());
				}
			}
			if (sipuriLayout4.getVisibility() == View.VISIBLE) {
				String sip = "";
				sip = sipuriEditText4.getText().toString().trim();
				if (sip != null && sip.length() > 0) {
					sipuris.add(sip);
					ids.add(sipuriIdTextView4.getText().toString());
				}
			}
			int count = sipuris.size();
			if (count > 0) {
				int[] sizeSip = {count, 2};
				sipUris = (String[][]) Array.newInstance(String.class, sizeSip);
				for (int i = 0; i < count; i++) {
					sipUris[i][0] = sipuris.get(i);
					sipUris[i][1] = ids.get(i);
				}
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact GetFormSipuriData", e);
		}

		return sipUris;
	}
	
	/**
	 * Saves according to action: add creates a new contact from the visible rows, while edit
	 * renames the existing contact and applies each row's flagged change. Both show a toast and
	 * finish when they proceed, and show the name alert instead when the required input is
	 * missing.
	 */
	public final void saveContact() {

		try {
			if (action.equals("add")) {
				try {
					String s = contactNameEditText.getText().toString().trim();
					if (s == null) {
						s = "";
					}

					String displayName = s.trim();

					String[][] phones = getFormPhoneData();
					String[][] sipuris = getFormSipuriData();

					// a contact is saved only if it has a name, a number or a SIP URI
					if ((displayName != null && displayName.length() > 0)
							|| (phones != null && phones.length > 0)
							|| (sipuris != null && sipuris.length > 0)) {
						// Without a typed name, the first phone number, or else the first SIP URI
						// without its prefix, becomes the display name. Example: an empty name and
						// phones {{"5551234", ...}} give the name 5551234.
						if (displayName == null || displayName.length() <= 0) {
							if (phones != null && phones.length > 0) {
								displayName = phones[0][0];
							} else if (sipuris != null && sipuris.length > 0) {
								displayName = sipuris[0][0];
							}
						}
						if (sdkVersion >= 5) {
							try {
								ContentResolver cr = getContentResolver();
								if (cr == null) {
									AppCore.getInstance()
											.log(3, "ERROR, addeditcontact SaveNewContact cannot create ContentResolver");
								} else {
									ContentValues rawValues = new ContentValues();
									// Null account type and name create a raw contact that is not
									// tied to any account.
									rawValues.put(rawAccountType, (String) null);
									rawValues.put(rawAccountName, (String) null);
									Uri rawContactUri = cr.insert(rawContactsUri, rawValues);
									// parseId reads the trailing number of the returned URI; a
									// null URI throws here, which the catch below logs, and then
									// no data rows are written.
									long rawContactId = ContentUris.parseId(rawContactUri);
									
									// insert the display name
									rawValues.clear();
								    // The name row goes into the Data table with RAW_CONTACT_ID
								    // set in the values, while the phone and IM rows below go
								    // through the raw contact's data directory, which takes the id
								    // from the URI.
								    rawValues.put(dataRawContactIdColumn, rawContactId);
								    rawValues.put(dataMimeTypeColumn, structuredNameMimeType);
								    rawValues.put(displayNameColumn, displayName);
								    cr.insert(dataUri, rawValues);
								    
								    Uri personUri = Uri.withAppendedPath(rawContactUri, contactDataDirectory);

									if (phones != null && phones.length > 0) {
										for (int j = 0; j < phones.length; j++) {
											// rawValues is reused, so it is cleared before each
											// row to drop the columns of the previous row.
											rawValues.clear();
											rawValues.put(dataMimeTypeColumn, phoneMimeType);
											rawValues.put(phoneNumberColumn, phones[j][0]);
											
											int type = phoneTypeOther;
											try {
												type = Integer.parseInt(phones[j][1].trim());
											} catch (Throwable e) {
												type = phoneTypeOther;
											}
											
											rawValues.put(phoneTypeColumn, type);
											getContentResolver().insert(personUri, rawValues);
										}
									}
									
									if (sipuris != null && sipuris.length > 0) {
										for (int i = 0; i < sipuris.length; i++) {
											rawValues.clear();
											rawValues.put(dataMimeTypeColumn, imMimeType);
											
											rawValues.put(imTypeColumn, imTypeOther);
											rawValues.put(imProtocolColumn, imProtocolJabber);
											
											rawValues.put(imDataColumn, "sip:" + sipuris[i][0]);
											
											getContentResolver().insert(personUri, rawValues);
											
										}
									}
								}
							} catch (Throwable e) {
								AppCore.getInstance().log(3, "addeditcontact InsertContactNewApi", e);
							}
						} else {
							insertContactOldApi(displayName, phones, sipuris);
						}
						// Reached after either API branch even when an insert inside it failed,
						// because those failures are caught and logged within the branch.
						Toast
								.makeText(
										this,
										getResources().getString(
												R.string.contact_saved),
										Toast.LENGTH_LONG).show();
						finish();
					} else {
						// Nothing to save: the form stays open under the name alert.
						showAlertWindow(getResources().getString(
								R.string.name), getResources().getString(
								R.string.contact_name));
					}
				} catch (Throwable e) {
					AppCore.getInstance().log(3, "addeditcontact SaveNewContact", e);
				}
			} else if (action.equals("edit")) {
				try {
					String s = contactNameEditText.getText().toString().trim();
					if (s == null) {
						s = "";
					}

					String displayName = s.trim();

					ContentResolver cr = getContentResolver();
					if (cr == null) {
						AppCore.getInstance()
								.log(3, "ERROR, phoneservice GetContactSipUris cannot create ContentResolver");
					} else {
						// Edit mode requires a name; numbers alone do not meet this, unlike in add
						// mode.
						if (displayName != null && displayName.length() > 0) {
							
							// The static name in ContactDetails is set before the database writes,
							// so it changes even if those writes fail.
							ContactDetails.contactName = displayName;
							if (sdkVersion >= 5) {
								ContentValues values = new ContentValues();
								values.clear();
								values.put(displayNameColumn, displayName);
								// On API 5 or higher, the name row of this contact is updated (matching
								// data1 to the old name also renamed other contacts and number rows).
								getContentResolver().update(dataUri, values,
										dataMimeTypeColumn + " = ? AND " + dataContactIdColumn + " = ?",
										new String[] { structuredNameMimeType, contactId });
							} else {
								ContentValues values = new ContentValues();
								
								// Below API 5 the People row is renamed and its STARRED column set
								// to 0.
								values.put(Contacts.PeopleColumns.NAME, displayName);
								values.put(Contacts.PeopleColumns.STARRED, 0);
								
								Uri personUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long
										.parseLong(contactId));
								
								cr.update(personUri, values, Contacts.People._ID + " = ?",
										new String[] { contactId });
							}

							// Every phone row is passed, visible or not; each call decides from
							// its own flag and id, so a row whose flag holds none of the three
							// values does nothing. The button label is turned into a type code
							// before the call.
							chooseDbOperationOnEditPhone(phoneFlagTextView0, phoneIdTextView0,
									phoneEditText0, getPhoneType(phoneTypeButton0));
							chooseDbOperationOnEditPhone(phoneFlagTextView1, phoneIdTextView1,
									phoneEditText1, getPhoneType(phoneTypeButton1));
							chooseDbOperationOnEditPhone(phoneFlagTextView2, phoneIdTextView2,
									phoneEditText2, getPhoneType(phoneTypeButton2));
							chooseDbOperationOnEditPhone(phoneFlagTextView3, phoneIdTextView3,
									phoneEditText3, getPhoneType(phoneTypeButton3));
							chooseDbOperationOnEditPhone(phoneFlagTextView4, phoneIdTextView4,
									phoneEditText4, getPhoneType(phoneTypeButton4));
							chooseDbOperationOnEditPhone(phoneFlagTextView5, phoneIdTextView5,
									phoneEditText5, getPhoneType(phoneTypeButton5));
							chooseDbOperationOnEditPhone(phoneFlagTextView6, phoneIdTextView6,
									phoneEditText6, getPhoneType(phoneTypeButton6));
							chooseDbOperationOnEditPhone(phoneFlagTextView7, phoneIdTextView7,
									phoneEditText7, getPhoneType(phoneTypeButton7));
							chooseDbOperationOnEditPhone(phoneFlagTextView8, phoneIdTextView8,
									phoneEditText8, getPhoneType(phoneTypeButton8));
							chooseDbOperationOnEditPhone(phoneFlagTextView9, phoneIdTextView9,
									phoneEditText9, getPhoneType(phoneTypeButton9));

							// The SIP URI rows 0 to 4 are processed after all the phone rows.
							chooseDbOperationOnEditSipuri(sipuriFlagTextView0,
									sipuriIdTextView0, sipuriEditText0);
							chooseDbOperationOnEditSipuri(sipuriFlagTextView1,
									sipuriIdTextView1, sipuriEditText1);
							chooseDbOperationOnEditSipuri(sipuriFlagTextView2,
									sipuriIdTextView2, sipuriEditText2);
							chooseDbOperationOnEditSipuri(sipuriFlagTextView3,
									sipuriIdTextView3, sipuriEditText3);
							chooseDbOperationOnEditSipuri(sipuriFlagTextView4,
									sipuriIdTextView4, sipuriEditText4);
							
							// The toast is tied to the application window, so it stays on screen
							// after finish closes this activity.
							Toast
									.makeText(
											this,
											getResources().getString(
													R.string.contact_saved),
											Toast.LENGTH_LONG).show();
							finish();
						} else {
							showAlertWindow(getResources().getString(
									R.string.name), getResources().getString(
									R.string.contact_name));
						}
					} // if not null contentresolver
				} catch (Throwable e) {
					AppCore.getInstance().log(2, "addeditcontact SaveEditedContact", e);
				}
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact SaveContact", e);
		}
	}

	/**
	 * Opens a single-choice dialog listing the seven phone type labels, preselects the entry that
	 * matches the button's current label, and passes the choice to a chooseTypeListener built with
	 * the same button. The item order, home to pager, matches the indices chosen below, so the two
	 * must change together.
	 */
	public final void chooseType(Button btn) {
		try {
			AppCore.getInstance().log(5, "EVENT, addeditcontact ChooseType onclick");
			String title = getResources().getString(R.string.contact_alert_title);
			int selectedItem = 0;
			CharSequence[] items = { getResources().getString(R.string.home),
					getResources().getString(R.string.mobile),
					getResources().getString(R.string.work),
					getResources().getString(R.string.other),
					getResources().getString(R.string.fax_home), 
					getResources().getString(R.string.fax_work),
					getResources().getString(R.string.pager)
							};
			String label = btn.getText().toString().trim();

			if (label.equals(getResources().getString(R.string.home))) {
				selectedItem = 0;
			} else if (label
					.equals(getResources().getString(R.string.mobile))) {
				selectedItem = 1;
			} else if (label.equals(getResources().getString(R.string.work))) {
				selectedItem = 2;
			} else if (label.equals(getResources().getString(R.string.other))) {
				selectedItem = 3;
			} else if (label.equals(getResources().getString(
					R.string.fax_home))) {
				selectedItem = 4;
			} else if (label.equals(getResources().getString(
					R.string.fax_work))) {
				selectedItem = 5;
			} else if (label.equals(getResources().getString(R.string.pager))) {
				selectedItem = 6;
			} else {
				// An unknown label preselects home, index 0.
				selectedItem = 0;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(items, selectedItem,
					new chooseTypeListener(this, btn));
			// The new dialog replaces any earlier one held in the field.
			dialog = builder.create();
			dialog.setTitle(title);
			dialog.setIcon(R.drawable.dropdown);
			dialog.show();
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact ChooseType", e);
		}
	}

	/**
	 * Forwards the change to the superclass and logs any error; the view is not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onConfigurationChanged", e);
		}
	}

	/**
	 * Builds the screen in a fixed order: AppCore setup and the layout, then every row widget by
	 * id, listeners and flag watchers, the intent extras, and last the row population and the
	 * type-button listeners. Population places each loaded entry in the first row that is still
	 * GONE, scanning from row 0.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			
			AppCore.initActivity(this);
			
			setContentView(R.layout.add_edit_contacts);
			
			AppCore.applyActivityStyle(this);
			
			AppCore.getInstance().registerActivity(this);
			AppCore.getInstance().log("EVENT, addeditcontact created", 5);
			
			// Marks the GUI as showing; the lifecycle methods below set the same flag to true on
			// restart and resume and to false on pause, stop and destroy.
			PhoneService.isGuiVisible = true;
	
			TextView title = (TextView) findViewById(R.id.add_edit_contact_title);
	
			contactNameEditText = (EditText) findViewById(R.id.contactname);
	
			phoneTypeButton0 = (Button) findViewById(R.id.btn_type_0);
			phoneTypeButton1 = (Button) findViewById(R.id.btn_type_1);
			phoneTypeButton2 = (Button) findViewById(R.id.btn_type_2);
			phoneTypeButton3 = (Button) findViewById(R.id.btn_type_3);
			phoneTypeButton4 = (Button) findViewById(R.id.btn_type_4);
			phoneTypeButton5 = (Button) findViewById(R.id.btn_type_5);
			phoneTypeButton6 = (Button) findViewById(R.id.btn_type_6);
			phoneTypeButton7 = (Button) findViewById(R.id.btn_type_7);
			phoneTypeButton8 = (Button) findViewById(R.id.btn_type_8);
			phoneTypeButton9 = (Button) findViewById(R.id.btn_type_9);
	
			removeNumberButton0 = (ImageButton) findViewById(R.id.remove_nr_field_0);
			removeNumberButton1 = (ImageButton) findViewById(R.id.remove_nr_field_1);
			removeNumberButton2 = (ImageButton) findViewById(R.id.remove_nr_field_2);
			removeNumberButton3 = (ImageButton) findViewById(R.id.remove_nr_field_3);
			removeNumberButton4 = (ImageButton) findViewById(R.id.remove_nr_field_4);
			removeNumberButton5 = (ImageButton) findViewById(R.id.remove_nr_field_5);
			removeNumberButton6 = (ImageButton) findViewById(R.id.remove_nr_field_6);
			removeNumberButton7 = (ImageButton) findViewById(R.id.remove_nr_field_7);
			removeNumberButton8 = (ImageButton) findViewById(R.id.remove_nr_field_8);
			removeNumberButton9 = (ImageButton) findViewById(R.id.remove_nr_field_9);
	
			removeSipuriButton0 = (ImageButton) findViewById(R.id.remove_sipuri_field_0);
			removeSipuriButton1 = (ImageButton) findViewById(R.id.remove_sipuri_field_1);
			removeSipuriButton2 = (ImageButton) findViewById(R.id.remove_sipuri_field_2);
			removeSipuriButton3 = (ImageButton) findViewById(R.id.remove_sipuri_field_3);
			removeSipuriButton4 = (ImageButton) findViewById(R.id.remove_sipuri_field_4);
	
			phoneEditText0 = (EditText) findViewById(R.id.phone_0);
			phoneEditText1 = (EditText) findViewById(R.id.phone_1);
			phoneEditText2 = (EditText) findViewById(R.id.phone_2);
			phoneEditText3 = (EditText) findViewById(R.id.phone_3);
			phoneEditText4 = (EditText) findViewById(R.id.phone_4);
			phoneEditText5 = (EditText) findViewById(R.id.phone_5);
			phoneEditText6 = (EditText) findViewById(R.id.phone_6);
			phoneEditText7 = (EditText) findViewById(R.id.phone_7);
			phoneEditText8 = (EditText) findViewById(R.id.phone_8);
			phoneEditText9 = (EditText) findViewById(R.id.phone_9);
	
			sipuriEditText0 = (EditText) findViewById(R.id.sipuri_0);
			sipuriEditText1 = (EditText) findViewById(R.id.sipuri_1);
			sipuriEditText2 = (EditText) findViewById(R.id.sipuri_2);
			sipuriEditText3 = (EditText) findViewById(R.id.sipuri_3);
			sipuriEditText4 = (EditText) findViewById(R.id.sipuri_4);
			
			phoneIdTextView0 = (TextView) findViewById(R.id.id_phone0);
			phoneIdTextView1 = (TextView) findViewById(R.id.id_phone1);
			phoneIdTextView2 = (TextView) findViewById(R.id.id_phone2);
			phoneIdTextView3 = (TextView) findViewById(R.id.id_phone3);
			phoneIdTextView4 = (TextView) findViewById(R.id.id_phone4);
			phoneIdTextView5 = (TextView) findViewById(R.id.id_phone5);
			phoneIdTextView6 = (TextView) findViewById(R.id.id_phone6);
			phoneIdTextView7 = (TextView) findViewById(R.id.id_phone7);
			phoneIdTextView8 = (TextView) findViewById(R.id.id_phone8);
			phoneIdTextView9 = (TextView) findViewById(R.id.id_phone9);
			
			phoneFlagTextView0 = (TextView) findViewById(R.id.flag_phone0);
			phoneFlagTextView1 = (TextView) findViewById(R.id.flag_phone1);
			phoneFlagTextView2 = (TextView) findViewById(R.id.flag_phone2);
			phoneFlagTextView3 = (TextView) findViewById(R.id.flag_phone3);
			phoneFlagTextView4 = (TextView) findViewById(R.id.flag_phone4);
			phoneFlagTextView5 = (TextView) findViewById(R.id.flag_phone5);
			phoneFlagTextView6 = (TextView) findViewById(R.id.flag_phone6);
			phoneFlagTextView7 = (TextView) findViewById(R.id.flag_phone7);
			phoneFlagTextView8 = (TextView) findViewById(R.id.flag_phone8);
			phoneFlagTextView9 = (TextView) findViewById(R.id.flag_phone9);
			
			sipuriIdTextView0 = (TextView) findViewById(R.id.id_sipuri0);
			sipuriIdTextView1 = (TextView) findViewById(R.id.id_sipuri1);
			sipuriIdTextView2 = (TextView) findViewById(R.id.id_sipuri2);
			sipuriIdTextView3 = (TextView) findViewById(R.id.id_sipuri3);
			sipuriIdTextView4 = (TextView) findViewById(R.id.id_sipuri4);
			
			sipuriFlagTextView0 = (TextView) findViewById(R.id.flag_sipuri0);
			sipuriFlagTextView1 = (TextView) findViewById(R.id.flag_sipuri1);
			sipuriFlagTextView2 = (TextView) findViewById(R.id.flag_sipuri2);
			sipuriFlagTextView3 = (TextView) findViewById(R.id.flag_sipuri3);
			sipuriFlagTextView4 = (TextView) findViewById(R.id.flag_sipuri4);
	
			phoneLayout0 = (LinearLayout) findViewById(R.id.layout_phone_0);
			phoneLayout1 = (LinearLayout) findViewById(R.id.layout_phone_1);
			phoneLayout2 = (LinearLayout) findViewById(R.id.layout_phone_2);
			phoneLayout3 = (LinearLayout) findViewById(R.id.layout_phone_3);
			phoneLayout4 = (LinearLayout) findViewById(R.id.layout_phone_4);
			phoneLayout5 = (LinearLayout) findViewById(R.id.layout_phone_5);
			phoneLayout6 = (LinearLayout) findViewById(R.id.layout_phone_6);
			phoneLayout7 = (LinearLayout) findViewById(R.id.layout_phone_7);
			phoneLayout8 = (LinearLayout) findViewById(R.id.layout_phone_8);
			phoneLayout9 = (LinearLayout) findViewById(R.id.layout_phone_9);
	
			sipuriLayout0 = (LinearLayout) findViewById(R.id.layout_sipuri_0);
			sipuriLayout1 = (LinearLayout) findViewById(R.id.layout_sipuri_1);
			sipuriLayout2 = (LinearLayout) findViewById(R.id.layout_sipuri_2);
			sipuriLayout3 = (LinearLayout) findViewById(R.id.layout_sipuri_3);
			sipuriLayout4 = (LinearLayout) findViewById(R.id.layout_sipuri_4);
	
			addNumberButton = (ImageButton) findViewById(R.id.add_nr_field);
			addSipuriButton = (ImageButton) findViewById(R.id.add_sipuri_field);
	
			saveButton = (Button) findViewById(R.id.contact_save);
			revertButton = (Button) findViewById(R.id.contact_revert);
	
			// Each remove button gets its own listener class, built with this activity only.
			addNumberButton.setOnClickListener(new addNumberClickListener(this));
	
			addSipuriButton.setOnClickListener(new addSipuriClickListener(this));
	
			removeNumberButton0
					.setOnClickListener(new ContactRemove0ClickListener(this));
			removeNumberButton1
					.setOnClickListener(new ContactRemove1ClickListener(this));
			removeNumberButton2
					.setOnClickListener(new ContactRemove2ClickListener(this));
			removeNumberButton3
					.setOnClickListener(new ContactRemove3ClickListener(this));
			removeNumberButton4
					.setOnClickListener(new ClearContact4Listener(this));
			removeNumberButton5
					.setOnClickListener(new ClearContact5Listener(this));
			removeNumberButton6
					.setOnClickListener(new ClearContact6Listener(this));
			removeNumberButton7
					.setOnClickListener(new ContactRemove7ClickListener(this));
			removeNumberButton8
					.setOnClickListener(new ContactRemove8ClickListener(this));
			removeNumberButton9
					.setOnClickListener(new ContactRemove9ClickListener(this));
	
			removeSipuriButton0
					.setOnClickListener(new ContactDeleteClickListener(this));
			removeSipuriButton1
					.setOnClickListener(new AddEditContactClearListener(this));
			removeSipuriButton2
					.setOnClickListener(new AddEditContactDeleteListener(this));
			removeSipuriButton3
					.setOnClickListener(new ContactRemoveSipuri3ClickListener(
							this));
			removeSipuriButton4
					.setOnClickListener(new ContactRemoveSipuri4ClickListener(
							this));

			// The flag watchers are attached before any text is set below, so the text that
			// population puts in the rows also passes through them.
			bindFlagWatcher(phoneEditText0, phoneFlagTextView0);
			bindFlagWatcher(phoneEditText1, phoneFlagTextView1);
			bindFlagWatcher(phoneEditText2, phoneFlagTextView2);
			bindFlagWatcher(phoneEditText3, phoneFlagTextView3);
			bindFlagWatcher(phoneEditText4, phoneFlagTextView4);
			bindFlagWatcher(phoneEditText5, phoneFlagTextView5);
			bindFlagWatcher(phoneEditText6, phoneFlagTextView6);
			bindFlagWatcher(phoneEditText7, phoneFlagTextView7);
			bindFlagWatcher(phoneEditText8, phoneFlagTextView8);
			bindFlagWatcher(phoneEditText9, phoneFlagTextView9);
			
			bindFlagWatcher(sipuriEditText0, sipuriFlagTextView0);
			bindFlagWatcher(sipuriEditText1, sipuriFlagTextView1);
			bindFlagWatcher(sipuriEditText2, sipuriFlagTextView2);
			bindFlagWatcher(sipuriEditText3, sipuriFlagTextView3);
			bindFlagWatcher(sipuriEditText4, sipuriFlagTextView4);
			
			saveButton.setOnClickListener(new saveClickListener(this));
			revertButton.setOnClickListener(new revertClickListener(this));
	
			// With no extras bundle this throws, the outer catch logs it, and the screen is left
			// with no data loaded.
			Bundle extras = getIntent().getExtras();
	
			action = extras.getString("action");

			// An empty or missing action skips this block; an unknown one calls finish, but the
			// code below still runs.
			if (action != null && action.length() > 0) {
				if (action.equals("add")) {
					title.setText(getResources().getString(R.string.add_edit_ct_add_title));
					numberToAdd = extras.getString("numbertoadd");
				} else if (action.equals("edit")) {
					title.setText(getResources().getString(R.string.add_edit_ct_edit_title));

					// contactId must be a numeric string, because saving parses it with
					// Long.parseLong.
					contactId = extras.getString("id");
					contactName = extras.getString("name");
					originalName = contactName;
				} else {
					finish();
				}
			}
			
			try {
				// A null action throws here, and the inner catch then skips both the population
				// and the type-button listeners.
				if (action.equals("add")) {
					// Add mode starts with one visible row of type mobile, prefilled with
					// numberToAdd when it is given.
					phoneLayout0.setVisibility(View.VISIBLE);
					phoneTypeButton0.setText(getResources().getString(R.string.mobile));
					if (numberToAdd != null && numberToAdd.length() > 0) {
						phoneEditText0.setText(numberToAdd);
					}
				} else if (action.equals("edit")) {
					contactNameEditText.setText(contactName);

					String[][] phones = AppCore.getContactPhones(contactId);
					if (phones != null && phones.length > 0) {
						// At most ten numbers are shown, each placed in the first row whose layout
						// is still GONE. Example: three numbers fill rows 0, 1 and 2 when all rows
						// start GONE.
						for (int i = 0; i < phones.length && i < 10; i++) {
							if (phoneLayout0.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout0, phoneEditText0, phoneTypeButton0,
										phoneIdTextView0, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout1.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout1, phoneEditText1, phoneTypeButton1,
										phoneIdTextView1, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout2.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout2, phoneEditText2, phoneTypeButton2,
										phoneIdTextView2, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout3.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout3, phoneEditText3, phoneTypeButton3,
										phoneIdTextView3, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout4.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout4, phoneEditText4, phoneTypeButton4,
										phoneIdTextView4, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout5.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout5, phoneEditText5, phoneTypeButton5,
										phoneIdTextView5, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout6.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout6, phoneEditText6, phoneTypeButton6,
										phoneIdTextView6, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout7.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout7, phoneEditText7, phoneTypeButton7,
										phoneIdTextView7, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout8.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout8, phoneEditText8, phoneTypeButton8,
										phoneIdTextView8, phones[i][0], phones[i][1], phones[i][2]);
							} else if (phoneLayout9.getVisibility() == View.GONE) {
								fillPhoneLayout(phoneLayout9, phoneEditText9, phoneTypeButton9,
										phoneIdTextView9, phones[i][0], phones[i][1], phones[i][2]);
							}
						}
					}

					String[][] sipuris = AppCore.getContactSipUris(contactId);
					if (sipuris != null && sipuris.length > 0) {
						// At most five SIP URIs, placed the same way; the text and id are set
						// directly because these rows have no type button.
						for (int i = 0; i < sipuris.length && i < 5; i++) {
							if (sipuriLayout0.getVisibility() == View.GONE) {
								sipuriLayout0.setVisibility(View.VISIBLE);
								sipuriEditText0.setText(sipuris[i][0]);
								sipuriIdTextView0.setText(sipuris[i][1]);
							} else if (sipuriLayout1.getVisibility() == View.GONE) {
								sipuriLayout1.setVisibility(View.VISIBLE);
								sipuriEditText1.setText(sipuris[i][0]);
								sipuriIdTextView1.setText(sipuris[i][1]);
							} else if (sipuriLayout2.getVisibility() == View.GONE) {
								sipuriLayout2.setVisibility(View.VISIBLE);
								sipuriEditText2.setText(sipuris[i][0]);
								sipuriIdTextView2.setText(sipuris[i][1]);
							} else if (sipuriLayout3.getVisibility() == View.GONE) {
								sipuriLayout3.setVisibility(View.VISIBLE);
								sipuriEditText3.setText(sipuris[i][0]);
								sipuriIdTextView3.setText(sipuris[i][1]);
							} else if (sipuriLayout4.getVisibility() == View.GONE) {
								sipuriLayout4.setVisibility(View.VISIBLE);
								sipuriEditText4.setText(sipuris[i][0]);
								sipuriIdTextView4.setText(sipuris[i][1]);
							}
						}
					}
				}
	
				// These are set after population and inside the same try, so an exception while
				// loading leaves the type buttons without listeners.
				phoneTypeButton0.setOnClickListener(new PhoneType0ClickListener(
						this));
				phoneTypeButton1.setOnClickListener(new PhoneType1ClickListener(
						this));
				phoneTypeButton2.setOnClickListener(new PhoneType2ClickListener(
						this));
				phoneTypeButton3.setOnClickListener(new PhoneType3ClickListener(
						this));
				phoneTypeButton4.setOnClickListener(new PhoneType4ClickListener(
						this));
				phoneTypeButton5.setOnClickListener(new PhoneType5ClickListener(
						this));
				phoneTypeButton6.setOnClickListener(new PhoneType6ClickListener(
						this));
				phoneTypeButton7.setOnClickListener(new PhoneType7ClickListener(
						this));
				phoneTypeButton8.setOnClickListener(new PhoneType8ClickListener(
						this));
				phoneTypeButton9.setOnClickListener(new PhoneType9ClickListener(
						this));
			} catch (Throwable e) {
				AppCore.getInstance().log(2, "addeditcontact PopulateData", e);
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact create", e);
		}
	}

	/**
	 * Inflates the save and revert menu and returns false, which shows no menu, when inflation
	 * fails.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created = false;
		try {
			android.view.MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.layout.menu_add_edit_contacts, menu);
			super.onCreateOptionsMenu(menu);
			created = true;
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onCreateOptionsMenu", e);
			created = false;
		}
		return created;
	}

	/**
	 * Clears the GUI-visible flag as the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();

			PhoneService.isGuiVisible = false;
			AppCore.getInstance().log("EVENT, addeditcontact destroyed", 5);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onDestroy", e);
		}
	}

	/**
	 * Back, not from key repeat, saves when anything was entered and otherwise closes; other keys
	 * go straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				String s = contactNameEditText.getText().toString();
				if (s == null) {
					s = "";
				}
				String displayName = s.trim();
				// The same test that saveContact applies in add mode; in edit mode saveContact
				// still requires a name.
				String[][] phones = getFormPhoneData();
				String[][] sipuris = getFormSipuriData();
				if ((displayName != null && displayName.length() > 0)
						|| (phones != null && phones.length > 0)
						|| (sipuris != null && sipuris.length > 0)) {
					saveContact();
					return true;	// consumed: a failed save keeps the form open under the name alert
				} else {
					finish();
				}
			}
			// Otherwise the event is still passed to the superclass, so its normal Back handling
			// runs after the finish above.
			return super.onKeyDown(keyCode, event);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "settings onKeyDown", e);
			// An error reports the key as not handled.
			return false;
		}
	}

	/**
	 * Save runs the same saveContact as the Back key; revert closes without writing anything to
	 * the database.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean selected = true;
		try {
			switch (item.getItemId()) {
			case R.id.save:
				saveContact();
				break;
			case R.id.revert:
				finish();
				break;
			default:
				selected = super.onMenuItemSelected(featureId, item);
				break;
			}
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onMenuItemSelected", e);
			return false;
		}
		return selected;
	}

	/**
	 * Only forwards to the superclass; the new intent's extras are not read, so action and
	 * contactId keep the values from onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onNewIntent", e);
		}
	}

	/**
	 * Clears the GUI-visible flag while the activity is paused.
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			
			PhoneService.isGuiVisible = false;
			AppCore.getInstance().log("EVENT, addeditcontact paused", 5);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onPause", e);
		}
	}

	/**
	 * Sets the GUI-visible flag again when the stopped activity comes back.
	 */
	@Override
	protected void onRestart() {
		try {
			super.onRestart();
			
			PhoneService.isGuiVisible = true;
			AppCore.getInstance().log("EVENT, addeditcontact restarted", 5);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onRestart", e);
		}
	}

	/**
	 * Sets the GUI-visible flag each time the activity returns to the foreground.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			PhoneService.isGuiVisible = true;
			AppCore.getInstance().log("EVENT, addeditcontact resumed", 5);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onResume", e);
		}
	}

	/**
	 * Clears the GUI-visible flag once the activity is no longer shown.
	 */
	@Override
	protected void onStop() {
		try {
			super.onStop();
			
			PhoneService.isGuiVisible = false;
			AppCore.getInstance().log("EVENT, addeditcontact stopped", 5);
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "addeditcontact onStop", e);
		}
	}

	/**
	 * Called by the framework for each key, touch or trackball event on this activity; stores the
	 * time from SipConfig.now in PhoneService.lastUserInteraction.
	 */
	@Override
	public void onUserInteraction() {

		try {
			PhoneService.lastUserInteraction = SipConfig.now();
		} catch (Throwable e) {
			AppCore.getInstance().log(3, "addeditcontact onUserInteraction", e);
		}
	}
}
