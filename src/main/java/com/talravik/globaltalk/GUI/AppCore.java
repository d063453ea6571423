// The app object (manifest android:name=".AppCore"): logger, settings store, accounts, lists, files, activity helpers and HTTP requests.
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Holds the state every screen shares as static fields: the accounts list, the active account's
 * settings map, speed dials and other lists. Each is persisted to private files in one
 * DataOutputStream format. onCreate must run first: it sets instance, loads accounts (creating a
 * default one if none), then that account's settings and the speed dials, and finally CallInfo.
 * The remaining methods are helpers used across screens: Logcat logging, network and contact
 * queries, activity setup steps, and provider HTTP requests whose answers return to the main
 * looper through handler.
 */
public final class AppCore extends Application
{
	private static final String TAG = "GlobalTalk";

	private static final String ACCOUNTS_FILE = "softphoneaccounts";

	private static final String SPEEDDIAL_FILE = "softphonespeeddials";

	private static final String CHAT_FILE_PREFIX = "softphonechat_";

	/** getVideoPriority result when the device has no camera; Call shows video only above -12. */
	private static final int VIDEO_UNAVAILABLE = -20;

	/**
	 * Set first in onCreate; the static file helpers and addDefaultAccount reach the context
	 * through it, so they need onCreate to have run.
	 */
	private static AppCore instance = null;

	/** Settings of the active account: key -> entry list whose [0] is the value. */
	public static HashMap<String, List<String>> settingsMap = new HashMap<String, List<String>>();

	/** Accounts: [0] name, [1] "true" for the default, [2] settings file, [3] call-log file (brand 39: [4] user, [5] password, [6] device id). */
	public static List<List<String>> accounts = new ArrayList<List<String>>();

	/**
	 * Cached copy; getSettingsFile and getCallLogFile search accounts again instead of reading
	 * this field.
	 */
	public static List<String> defaultAccount = null;

	/** Speed dials: [0] position, [1] number, [2] name. */
	public static List<List<String>> speedDials = new ArrayList<List<String>>();

	/** "More" items (brand 25): [0] label, [1] url. */
	public static List<List<String>> addons = new ArrayList<List<String>>();

	/** VR DIDs (brand 39): [0] id, [1] did_id, [2] active, [3] used, [4] did. */
	public static List<List<String>> didList = new ArrayList<List<String>>();

	/** The activity that last ran the activity boilerplate (registerActivity). */
	private Activity currentActivity = null;

	/** Main-looper target of ApiRequestThread (what=0) and of the sendRequest answers (what=1). */
	public Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				Bundle b = msg.getData();
				String tag = b.getString("tag");
				String method = b.getString("method");
				String answer = b.getString("requestresponse");
				log(5, "EVENT, appcore handler what: " + msg.what + ", tag: " + tag + ", method: " + method + ", answer: " + answer);
				// A balance answer goes to PhoneService whatever its text; any other what=1 answer
				// with text becomes a toast, and what=0 messages are only logged.
				if (msg.what == 1 && "balance".equals(tag)) PhoneService.onBalance(answer);
				else if (msg.what == 1 && answer != null && answer.trim().length() > 0)
				{
					Toast.makeText(getContext(), answer.trim(), Toast.LENGTH_LONG).show();
				}
			} catch (Throwable e) {log(2, "appcore handleMessage", e);}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before anything else because addDefaultAccount, fileExists and loadList all go
		// through instance.
		instance = this;
		try
		{
			log(5, "EVENT, appcore onCreate");

			accounts = new ArrayList<List<String>>();
			// Accounts load first because the settings file to open is field [2] of the default
			// account.
			if (fileExists(ACCOUNTS_FILE)) accounts = loadList(ACCOUNTS_FILE);
			// An empty or unreadable accounts file (loadList then returns an empty list) yields
			// one new default account.
			if (accounts.size() <= 0) addDefaultAccount();
			defaultAccount = getDefaultAccount(this);

			String settingsFile = getSettingsFile();
			// Without a settings file the map starts empty and Settings.setDefaults fills it.
			if (fileExists(settingsFile)) settingsMap = loadSettings(settingsFile);
			else
			{
				settingsMap = new HashMap<String, List<String>>();
				Settings.setDefaults(this);
			}

			if (fileExists(SPEEDDIAL_FILE)) speedDials = loadList(SPEEDDIAL_FILE);
			else
			{
				speedDials = new ArrayList<List<String>>();
				// Ten blank rows, positions "0" to "9", with empty number and name.
				for (int i = 0; i < 10; i++)
				{
					List<String> row = new ArrayList<String>();
					row.add(Integer.toString(i));
					row.add("");
					row.add("");
					speedDials.add(row);
				}
			}
			log(4, "EVENT, appcore loaded " + accounts.size() + " accounts, " + settingsMap.size() + " settings");

			// The account values (credentials, templates) come from the settings just loaded.
			CallInfo.load();
		} catch (Throwable e) {log(2, "appcore onCreate", e);}
	}

	/** A new default account at the top of the list, named like AddAccountOkListener names them; the list is saved. */
	static void addDefaultAccount()
	{
		// One timestamp keeps the two file names paired: both end in _<ts>_default.
		String ts = Long.toString(SipConfig.now());
		List<String> account = new ArrayList<String>();
		account.add("default");
		account.add("true");
		account.add("softphonesettings_" + ts + "_default");
		account.add("softphonecalllog_" + ts + "_default");
		// Brand 39 rows get three empty fields for user, password and device id, so indices 4 to 6
		// exist.
		if (SipConfig.brand == 39)
		{
			account.add("");
			account.add("");
			account.add("");
		}
		// Inserted at index 0 with "true"; getDefaultAccount returns the first "true" row, so this
		// one becomes the default.
		accounts.add(0, account);
		saveList(accounts, ACCOUNTS_FILE);
		instance.log(4, "EVENT, appcore default account created");
	}

	public static AppCore getInstance()
	{
		return instance;
	}

	public Context getContext()
	{
		return getApplicationContext();
	}

	//--------------------- log ---------------------------------------------------------------------

	public void log(int level, String msg)
	{
		log(level, msg, null);
	}

	/**
	 * Same as log(int, String) with the arguments in the other order.
	 */
	public void log(String msg, int level)
	{
		log(level, msg, null);
	}

	/** Levels 1-2 errors, 3 warnings, 4 info, 5 verbose. */
	public void log(int level, String msg, Throwable t)
	{
		int priority;
		// Anything at or below 2, including 0 and negatives, counts as an error; anything above 4
		// is verbose.
		if (level <= 2) priority = Log.ERROR;
		else if (level == 3) priority = Log.WARN;
		else if (level == 4) priority = Log.INFO;
		else priority = Log.VERBOSE;
		String text = String.valueOf(msg);
		// The stack trace is appended to the same text, so message and trace go out as one Logcat
		// entry.
		if (t != null) text = text + "\n" + Log.getStackTraceString(t);
		Log.println(priority, TAG, text);
	}

	//--------------------- settings ----------------------------------------------------------------

	/** Value of a setting of the active account; "" when it is not set. */
	public String getSetting(String key)
	{
		if (settingsMap == null) return "";
		List<String> entry = settingsMap.get(key);
		// A missing key, an empty entry or a null value all give "", so callers can trim or split
		// without null checks.
		if (entry == null || entry.size() <= 0 || entry.get(0) == null) return "";
		return entry.get(0);
	}

	/** Sets a setting of the active account and saves the map to the account's settings file. */
	public void setSetting(String key, String value)
	{
		try
		{
			if (settingsMap == null) settingsMap = new HashMap<String, List<String>>();
			List<String> entry = settingsMap.get(key);
			// New keys get a one-value entry; an existing entry keeps any extra values and only
			// [0] is replaced.
			if (entry == null || entry.size() <= 0)
			{
				entry = new ArrayList<String>();
				entry.add(value);
				settingsMap.put(key, entry);
			}
			else
			{
				entry.set(0, value);
			}
			String file = getSettingsFile();
			// The whole map is rewritten on every call; with no default account the change stays
			// in memory only.
			if (file.length() > 0) saveSettings(settingsMap, file);
		} catch (Throwable e) {log(2, "appcore setSetting " + key, e);}
	}

	/** Settings file of the active (default) account, account [2]; "" without one. */
	public String getSettingsFile()
	{
		List<String> account = getDefaultAccount(this);
		if (account == null || account.size() < 3 || account.get(2) == null) return "";
		return account.get(2);
	}

	public static HashMap<String, List<String>> loadSettings(String file)
	{
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(instance.openFileInput(file));
			// Layout: entry count, then per entry the key text and a row, as saveSettings writes
			// them; on a read error the entries read so far are returned.
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				String key = readText(in);
				map.put(key, readRow(in));
			}
		} catch (Throwable e) {instance.log(2, "appcore loadSettings " + file, e);}
		finally
		{
			if (in != null) try { in.close(); } catch (Throwable e) {}
		}
		return map;
	}

	public static void saveSettings(Map<String, List<String>> map, String file)
	{
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(instance.openFileOutput(file, Context.MODE_PRIVATE));
			out.writeInt(map.size());
			for (Map.Entry<String, List<String>> entry : map.entrySet())
			{
				writeText(out, entry.getKey());
				writeRow(out, entry.getValue());
			}
		} catch (Throwable e) {instance.log(2, "appcore saveSettings " + file, e);}
		finally
		{
			if (out != null) try { out.close(); } catch (Throwable e) {}
		}
	}

	//--------------------- accounts ----------------------------------------------------------------

	public static boolean hasDefaultAccount(Context context)
	{
		return getDefaultAccount(context) != null;
	}

	/** The first account whose [1] is "true", or null. */
	public static List<String> getDefaultAccount(Context context)
	{
		if (accounts == null) return null;
		for (int i = 0; i < accounts.size(); i++)
		{
			List<String> account = accounts.get(i);
			// Null rows and rows shorter than two fields are skipped; only the exact text "true"
			// counts.
			if (account != null && account.size() > 1 && "true".equals(account.get(1))) return account;
		}
		return null;
	}

	/** Call-log file of the active (default) account, account [3]; "" without one. */
	public String getCallLogFile()
	{
		List<String> account = getDefaultAccount(this);
		if (account == null || account.size() < 4 || account.get(3) == null) return "";
		return account.get(3);
	}

	//--------------------- files and lists ---------------------------------------------------------

	// Deleting a private file is Context.deleteFile(String), inherited: AppCore.getInstance().deleteFile(name).

	public static boolean fileExists(String name)
	{
		if (name == null || name.length() <= 0) return false;
		// getFileStreamPath resolves the name in the app's private files directory, where
		// openFileOutput writes.
		return instance.getFileStreamPath(name).exists();
	}

	/** Saves a list of string lists to a private file. */
	public static void saveList(List<?> list, String name)
	{
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(instance.openFileOutput(name, Context.MODE_PRIVATE));
			// Each element must be a List; any other type throws ClassCastException, which is
			// logged after the rows before it were written.
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++)
			{
				writeRow(out, (List<?>) list.get(i));
			}
		} catch (Throwable e) {instance.log(2, "appcore saveList " + name, e);}
		finally
		{
			if (out != null) try { out.close(); } catch (Throwable e) {}
		}
	}

	/** Loads a list of string lists saved by saveList; an empty list when it cannot be read. */
	public static List<List<String>> loadList(String name)
	{
		List<List<String>> list = new ArrayList<List<String>>();
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(instance.openFileInput(name));
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				// Rows read before a failure stay in the returned list; a missing file gives an
				// empty one.
				list.add(readRow(in));
			}
		} catch (Throwable e) {instance.log(2, "appcore loadList " + name, e);}
		finally
		{
			if (in != null) try { in.close(); } catch (Throwable e) {}
		}
		return list;
	}

	private static void writeText(DataOutputStream out, Object value) throws IOException
	{
		// A presence flag precedes each string so null survives the round trip: the row ["a",
		// null] is written as 2, true, "a", false; writeUTF throws when the encoded text exceeds
		// 65535 bytes.
		out.writeBoolean(value != null);
		if (value != null) out.writeUTF(value.toString());
	}

	private static String readText(DataInputStream in) throws IOException
	{
		if (!in.readBoolean()) return null;
		return in.readUTF();
	}

	private static void writeRow(DataOutputStream out, List<?> row) throws IOException
	{
		if (row == null)
		{
			// -1 marks a null row; readRow turns a negative count back into null.
			out.writeInt(-1);
			return;
		}
		out.writeInt(row.size());
		for (int i = 0; i < row.size(); i++)
		{
			writeText(out, row.get(i));
		}
	}

	private static List<String> readRow(DataInputStream in) throws IOException
	{
		int size = in.readInt();
		if (size < 0) return null;
		List<String> row = new ArrayList<String>();
		for (int i = 0; i < size; i++)
		{
			row.add(readText(in));
		}
		return row;
	}

	//--------------------- shared lists ------------------------------------------------------------

	/** Saves the speed dials after the row at position was edited. */
	public void saveSpeedDial(int position)
	{
		try
		{
			// The whole list is written whichever row changed; position is only logged.
			saveList(speedDials, SPEEDDIAL_FILE);
			log(5, "EVENT, appcore speed dial " + position + " saved");
		} catch (Throwable e) {log(2, "appcore saveSpeedDial", e);}
	}

	/** Deletes the stored chat history of one conversation. */
	public static void clearChatHistory(String key)
	{
		// The file name is CHAT_FILE_PREFIX plus the key; deleteFile returns false rather than
		// failing when no such file exists.
		instance.deleteFile(CHAT_FILE_PREFIX + key);
	}

	//--------------------- utilities ---------------------------------------------------------------

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/** Cleans a dialled number: trim, then drop spaces, dashes, brackets, dots and slashes; a SIP address (with '@' or letters) is only trimmed. */
	public static String normalizeNumber(String number)
	{
		if (number == null) return null;
		String s = number.trim();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Any '@' or letter means a SIP address, returned only trimmed: "alice@host" stays,
			// while " (012) 345-67.89" becomes "0123456789"; '+' and '*' are kept.
			if (c == '@' || Character.isLetter(c)) return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || c == '-' || c == '(' || c == ')' || c == '[' || c == ']' || c == '.' || c == '/') continue;
			sb.append(c);
		}
		return sb.toString();
	}

	/** Date text of a recents row. */
	public static String formatDate(long millis)
	{
		// A new formatter each call, since SimpleDateFormat isn't thread-safe; Locale.US keeps
		// ASCII digits.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	public static boolean isNumeric(String s)
	{
		if (s == null || s.length() <= 0) return false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Only ASCII 0-9 pass: "+1" and "" are both false.
			if (c < '0' || c > '9') return false;
		}
		return true;
	}

	/** MD5 of the text, lower-case hex. */
	public static String hash(String s)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++)
			{
				// The mask turns each signed byte into 0-255, so -1 prints as "ff"; the 16 digest
				// bytes give 32 characters, and any failure gives "".
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Throwable e) {instance.log(2, "appcore hash", e);}
		return "";
	}

	/** The supported frame rate closest to wanted; 0 (keep the default) without a list. */
	public static int getClosestFrameRate(List<Integer> supported, int wanted)
	{
		int best = 0;
		if (supported == null) return best;
		int bestDiff = Integer.MAX_VALUE;
		for (int i = 0; i < supported.size(); i++)
		{
			Integer rate = supported.get(i);
			if (rate == null) continue;
			int diff = Math.abs(rate.intValue() - wanted);
			// Strict < keeps the earlier of two equally close rates: for [15, 24, 30] and 27 the
			// diffs are 12, 3, 3, giving 24; null entries are skipped and an empty list gives 0.
			if (diff < bestDiff)
			{
				bestDiff = diff;
				best = rate.intValue();
			}
		}
		return best;
	}

	/**
	 * Weight of the video call button: the stored video usage count (9th value of
	 * callfunctionsbtnusage) when the device has a camera, else VIDEO_UNAVAILABLE (Call offers
	 * video only above -12).
	 */
	public int getVideoPriority(Context context)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) return VIDEO_UNAVAILABLE;
			// An unset setting splits to one empty value, so fewer than 9 values give 0;
			// "1,2,3,4,5,6,7,8,12" gives 12, and a non-number there is logged and gives 0.
			String[] usage = getSetting("callfunctionsbtnusage").split(",");
			if (usage.length >= 9) return Integer.parseInt(usage[8].trim());
			return 0;
		} catch (Throwable e) {log(3, "appcore getVideoPriority", e);}
		return 0;
	}

	/** Any data network up. */
	public static boolean isNetworkConnected()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Throwable e) {instance.log(3, "appcore isNetworkConnected", e);}
		return false;
	}

	/** A network fit for a VoIP call: connected, and not a 2G mobile data link. */
	public static boolean isVoipConnectionAvailable(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) return false;
			// Wi-Fi, Ethernet and any other non-mobile type pass; mobile passes unless its subtype
			// is one of the five listed.
			if (info.getType() != ConnectivityManager.TYPE_MOBILE) return true;
			int sub = info.getSubtype();
			return sub != TelephonyManager.NETWORK_TYPE_GPRS && sub != TelephonyManager.NETWORK_TYPE_EDGE
					&& sub != TelephonyManager.NETWORK_TYPE_CDMA && sub != TelephonyManager.NETWORK_TYPE_1xRTT
					&& sub != TelephonyManager.NETWORK_TYPE_IDEN;
		} catch (Throwable e) {instance.log(3, "appcore isVoipConnectionAvailable", e);}
		return false;
	}

	public static void openUrl(Context context, String url)
	{
		openUrlWithTitle(context, url, null);
	}

	/** Opens url in the browser; the title goes along as EXTRA_TITLE. */
	public static void openUrlWithTitle(Context context, String url, String title)
	{
		try
		{
			instance.log(5, "EVENT, appcore openUrl " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
			if (title != null) intent.putExtra(Intent.EXTRA_TITLE, title);
			// Starting an activity from a non-Activity context such as the application requires
			// FLAG_ACTIVITY_NEW_TASK; a null url throws in trim and is logged.
			if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {instance.log(2, "appcore openUrl", e);}
	}

	/** Alert with an OK button on the given activity, or on the last registered one. */
	public void showAlert(Activity activity, String title, String msg, boolean cancelable)
	{
		try
		{
			Activity a = activity != null ? activity : currentActivity;
			AlertDialog.Builder builder = new AlertDialog.Builder(a);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setCancelable(cancelable);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
		} catch (Throwable e) {log(2, "appcore showAlert", e);}
	}

	//--------------------- activity boilerplate ----------------------------------------------------

	/** Step 1, before setContentView: the volume keys drive the call volume. */
	public static void initActivity(Activity activity)
	{
		activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}

	/** Step 2, after setContentView: no soft keyboard over the screen when it opens. */
	public static void applyActivityStyle(Activity activity)
	{
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/** Step 3: remembers the current activity (showAlert falls back to it). */
	public void registerActivity(Activity activity)
	{
		currentActivity = activity;
		log(5, "EVENT, appcore current activity " + activity.getClass().getSimpleName());
	}

	/** Back key on the Phone tab: the app goes to the background instead of closing. */
	public void onBackKey(Activity tabs, boolean fromPhone)
	{
		try
		{
			log(5, "EVENT, appcore onBackKey fromPhone: " + fromPhone);
			// moveTaskToBack(true) hides the whole task without finishing any activity; fromPhone
			// is only logged.
			tabs.moveTaskToBack(true);
		} catch (Throwable e) {log(2, "appcore onBackKey", e);}
	}

	/** Before the call screen registers its proximity listener: start from "screen shown". */
	public static void prepareSensors()
	{
		SipConfig.getInstance().setProximityState(2);
	}

	/** Drops the remembered activity once it is finishing (Phone.onDestroy). */
	public static void releaseResources()
	{
		// Cleared only when that activity is finishing, so a screen registered later is kept.
		if (instance.currentActivity != null && instance.currentActivity.isFinishing()) instance.currentActivity = null;
	}

	//--------------------- contacts ----------------------------------------------------------------

	/** Phones of a contact: rows {number, type as int text, data row id}. */
	public static String[][] getContactPhones(String contactId)
	{
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cur = null;
		try
		{
			ContentResolver cr = instance.getContentResolver();
			// Data rows are filtered by contact id and phone MIME type, both bound as selection
			// arguments.
			cur = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Data._ID},
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					new String[] {contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
			while (cur != null && cur.moveToNext())
			{
				// TYPE becomes int text such as "2"; an error or no rows give an empty array, and
				// finally always closes the cursor.
				rows.add(new String[] {cur.getString(0), Integer.toString(cur.getInt(1)), Long.toString(cur.getLong(2))});
			}
		} catch (Throwable e) {instance.log(2, "appcore getContactPhones", e);}
		finally
		{
			if (cur != null) try { cur.close(); } catch (Throwable e) {}
		}
		return rows.toArray(new String[rows.size()][]);
	}

	/** SIP addresses of a contact (IM rows stored as "sip:<uri>"): rows {uri without "sip:", data row id}. */
	public static String[][] getContactSipUris(String contactId)
	{
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cur = null;
		try
		{
			ContentResolver cr = instance.getContentResolver();
			cur = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Im.DATA, ContactsContract.Data._ID},
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					new String[] {contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE}, null);
			while (cur != null && cur.moveToNext())
			{
				String data = cur.getString(0);
				// The prefix check ignores case, so "SIP:alice@host" gives "alice@host"; IM rows
				// without the prefix are skipped.
				if (data != null && data.toLowerCase(Locale.US).startsWith("sip:"))
				{
					rows.add(new String[] {data.substring(4), Long.toString(cur.getLong(1))});
				}
			}
		} catch (Throwable e) {instance.log(2, "appcore getContactSipUris", e);}
		finally
		{
			if (cur != null) try { cur.close(); } catch (Throwable e) {}
		}
		return rows.toArray(new String[rows.size()][]);
	}

	//--------------------- HTTP --------------------------------------------------------------------

	/**
	 * Fills a provider API template and GETs it in the background; the answer goes to handler
	 * (what=1, Bundle {"tag", "requestresponse"}). A leading "*" is dropped. Placeholders:
	 * USERNAME, MD5VALUE = md5(salt + password), MD5SALT = salt, PHONE1 / PINCODE / CALLEDNUMBER =
	 * aNumber (the callers pass the callee, the recharge PIN and the dialled number there),
	 * PHONE2 and [BNUM] = bNumber, TEXT = text; the bracketed [USERNAME] and [MD5AUTH] =
	 * md5(username + password) of the DID template too. p2 is "" at every caller and unused.
	 */
	public void sendRequest(String template, String p2, String aNumber, String bNumber, String text, final String tag)
	{
		try
		{
			String username = CallInfo.username != null ? CallInfo.username : "";
			String password = CallInfo.password != null ? CallInfo.password : "";
			// Eight random bytes become a 16-character hex salt, new for each request, so MD5VALUE
			// differs every call.
			byte[] seed = new byte[8];
			new SecureRandom().nextBytes(seed);
			StringBuilder saltText = new StringBuilder();
			for (int i = 0; i < seed.length; i++) saltText.append(String.format("%02x", seed[i] & 0xff));
			String salt = saltText.toString();

			String url = template.trim();
			if (url.startsWith("*")) url = url.substring(1);
			// Bracketed placeholders go first; replacing bare USERNAME earlier would turn
			// "[USERNAME]" into the name inside brackets.
			url = url.replace("[USERNAME]", encode(username));
			url = url.replace("[MD5AUTH]", hash(username + password));
			url = url.replace("[BNUM]", encode(bNumber));
			url = url.replace("USERNAME", encode(username));
			// The hash and the salt are lower-case hex, so no later upper-case replacement can
			// match inside them.
			url = url.replace("MD5VALUE", hash(salt + password));
			url = url.replace("MD5SALT", salt);
			// PINCODE, CALLEDNUMBER and PHONE1 all take aNumber, whichever one the template uses.
			url = url.replace("PINCODE", encode(aNumber));
			url = url.replace("CALLEDNUMBER", encode(aNumber));
			url = url.replace("PHONE1", encode(aNumber));
			url = url.replace("PHONE2", encode(bNumber));
			url = url.replace("TEXT", encode(text));

			final String requestUrl = url;
			log(5, "EVENT, appcore sendRequest " + tag + ": " + requestUrl);
			new Thread("HttpRequest")
			{
				@Override
				public void run()
				{
					// A new client per request; finally shuts its connection manager down whether
					// execute succeeds or throws.
					DefaultHttpClient client = new DefaultHttpClient();
					try
					{
						HttpResponse response = client.execute(new HttpGet(requestUrl));
						String answer = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
						log(4, "EVENT, appcore sendRequest " + tag + " HTTP " + response.getStatusLine().getStatusCode() + ": " + answer);

						// Sent as what=1 to the main-looper handler, so the toast or balance
						// update runs on the UI thread; a failed request is logged at level 3 and
						// sends nothing.
						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("tag", tag);
						b.putString("requestresponse", answer);
						msg.setData(b);
						handler.sendMessage(msg);
					} catch (Throwable e) {log(3, "appcore sendRequest " + tag, e);}
					finally
					{
						client.getConnectionManager().shutdown();
					}
				}
			}.start();
		} catch (Throwable e) {log(2, "appcore sendRequest", e);}
	}

	private static String encode(String s) throws IOException
	{
		// null becomes "", so missing values give empty query parts.
		return URLEncoder.encode(s != null ? s : "", "UTF-8");
	}

	/** POSTs a JSON-RPC body to SipConfig.portalUrl and returns the answer text (errors are thrown). */
	public static String postRequest(StringEntity body) throws IOException
	{
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpPost post = new HttpPost(SipConfig.portalUrl);
			post.setHeader("Content-Type", "application/json");
			post.setEntity(body);
			HttpResponse response = client.execute(post);
			// The body is read inside try, before finally shuts the connection manager down;
			// network errors reach the caller.
			return response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}
