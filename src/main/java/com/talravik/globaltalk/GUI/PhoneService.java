// The background service that owns the SIP layer: starts SipStackApi and keeps the registration, call, call-log, message and presence state the screens read.
package com.talravik.globaltalk.GUI;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanmelio.mizudroid.sipstack.CallManager;
import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipStackApi;
import com.lanmelio.mizudroid.sipstack.SipStackCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onBind returns null, so screens reach the service through the static instance and the static
 * fields. The engine's callbacks are static and run on engine threads, so anything that touches a
 * screen is posted to the main looper.
 */
public class PhoneService extends Service
{
	/**
	 * The channel is used on Android 8 and later. NOTIFICATION_ID lets cancelNotification remove
	 * the same notification that updateNotification posts.
	 */
	private static final String CHANNEL_ID="calls";
	private static final int NOTIFICATION_ID=1;

	/**
	 * Set in onCreate and again in onStartCommand. onDestroy clears it only while it still points
	 * at this service, so static callbacks can find null.
	 */
	public static PhoneService instance=null;
	/**
	 * Created once in onStartCommand, reused by reconnect, and stopped and dropped in onDestroy.
	 */
	public SipStackApi sipStack=null;

	// Call-screen state of the current call (reset by the call screen)
	public boolean unmuted=true;
	public boolean holdReleased=true;
	public boolean speakerOff=true;
	public boolean bluetoothOff=true;
	public boolean callInProgress=false;		// a call is being set up (dialling or ringing)
	public String currentCallId="";			// Call-ID of the current call, "" without one

	// Service and call state kept from the engine's events
	public static boolean registered=false;
	/**
	 * started is written by the start thread and by reconnect; a successful start on the thread
	 * also clears startPending.
	 */
	public static boolean started=false;
	public static boolean startPending=false;
	public static boolean reconnectPending=false;
	public static boolean callActive=false;		// a call exists
	public static boolean callConnected=false;	// a call is answered
	public static boolean inCall=false;			// a call exists: the dial pad re-opens the call screen
	public static boolean callAnswered=false;
	public static int encryptionLevel=0;
	public static int notificationState=0;		// 0 no call, 1 call being set up, 2 call answered
	public static Map<String,String> presenceStatus=Collections.synchronizedMap(new HashMap<String,String>());	// number -> "0" offline .. "3" available
	/**
	 * These two are synchronized wrappers because engine threads add while screens read; iterating
	 * over them still needs a lock on the collection itself.
	 */
	public static List<List<String>> messages=Collections.synchronizedList(new ArrayList<List<String>>());	// received MESSAGEs: [0] number, [1] text, [2] date ms
	public static String callbackNumber="";
	public static String callerName="";
	public static boolean showSplash=true;		// brand 35: the splash runs before the call screen

	// Call-screen bookkeeping
	public static String lastCallType="";
	public static String lastNumber="";
	public static int callFunctionButtonCount=0;
	public static int screenWidthMm=0;
	public static long bluetoothToggleTime=0L;
	public static boolean pickingContact=false;
	public static String pickContactFor="";
	public static String pickedNumber="";

	// Time stamps
	public static long lastUserInteraction=0L;
	public static long acceptTime=0L;
	public static long hangupTime=0L;
	public static long suppressUntil=0L;
	public static long lastCallRequestTime=0L;
	/**
	 * tick compares its captured start with this value, so a timer chain begun for an earlier call
	 * stops once a newer call connects.
	 */
	private static long connectedAt=0L;		// since when a call is answered (the call screen's timer)

	// Visibility
	public static boolean callActivityVisible=false;
	public static boolean phoneVisible=false;
	public static boolean isGuiVisible=false;
	public static boolean chatInboxActive=false;

	// Call log ([0] name, [1] number, [2] date ms, [3] "1", or "2" for a missed call) and recents
	public static List<List<String>> callLog=new ArrayList<List<String>>();
	/**
	 * Filled lazily from the account's call-log file by addToCallLog, under the class lock;
	 * Settings.loadSettings empties both fields so the next account's file is read.
	 */
	public static boolean callLogLoaded=false;
	/**
	 * Set on each logged call.
	 */
	public static boolean callLogChanged=false;
	public static List recents=new ArrayList();

	// Settings and navigation flags
	public static boolean settingsSaved=false;
	public static boolean settingsDiscarded=false;
	public static boolean setupCancelled=false;
	public static boolean exitApp=false;
	public static boolean offerSavePending=false;
	public static String offerSaveNumber="";
	public static boolean openChatFromContacts=false;
	public static String openTarget="";

	@Override
	public void onCreate()
	{
		try
		{
			super.onCreate();
			instance=this;
			AppCore.getInstance().log(5, "EVENT, service onCreate");
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onCreate", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			instance=this;
			// A repeated start command keeps the running stack instead of building a second one.
			if (sipStack==null)
			{
				// The account values are loaded before the stack is created and started, in the
				// same order reconnect uses.
				CallInfo.load();
				sipStack=new SipStackApi(this, this);
				// The local copy keeps the start thread on this stack even if onDestroy sets
				// sipStack to null meanwhile.
				final SipStackApi api=sipStack;
				new Thread(new Runnable()
				{
					public void run()
					{
						// start runs off the main thread; started stays false until it returns.
						started=api.start();
						if (started) startPending=false;
						AppCore.getInstance().log(5, "EVENT, service stack started "+started);
					}
				}, "PhoneService start").start();
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onStartCommand", e);
		}
		// START_STICKY makes Android recreate a killed service and call onStartCommand again with
		// a null intent; the intent is not read here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, service onDestroy");
			if (sipStack!=null) sipStack.stop(true);
			sipStack=null;
			started=false;
			cancelNotification();
			// The check keeps a newer service's instance from being cleared.
			if (instance==this) instance=null;
			super.onDestroy();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onDestroy", e);
		}
	}

	// Status line: the call state, else the registration state
	public static String getStatus()
	{
		// The call state wins over the status text. A status text set by onBalance, such as
		// "Registered. Credit: …", wins over the plain registered flag.
		if (callConnected) return "InCall";
		if (callActive) return "InProgress";
		String text=SipConfig.getInstance().statusText;
		if (text!=null && text.length()>0) return text;
		return registered ? "Registered" : "Not registered";
	}

	// Restarts the stack with the account values of the settings
	public void reconnect()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, service reconnect");
			// Without a stack nothing restarts; the first onStartCommand loads the settings
			// itself.
			if (sipStack==null) return;
			sipStack.stop(true);
			CallInfo.load();
			// Unlike onStartCommand, this start runs on the caller's thread, and the settings are
			// reloaded between stop and start.
			started=sipStack.start();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service reconnect", e);
		}
	}

	// Ongoing notification with the status line while the call screen is hidden; state 0 removes it
	public void updateNotification(int state)
	{
		try
		{
			// Any state of 0 or below removes the notification. States 1 and 2 post the same
			// notification, whose text comes from getStatus.
			if (state<=0)
			{
				cancelNotification();
				return;
			}
			NotificationManager nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder b;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
				// Creating a channel that already exists changes nothing, so this is done on every
				// update.
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW));
				b=new Notification.Builder(this, CHANNEL_ID);
			}
			else b=new Notification.Builder(this);
			b.setSmallIcon(android.R.drawable.sym_action_call);
			b.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
			b.setContentText(getStatus());
			b.setOngoing(true);
			Intent open=getPackageManager().getLaunchIntentForPackage(getPackageName());
			// FLAG_IMMUTABLE is required for pending intents on newer Android, and
			// FLAG_UPDATE_CURRENT refreshes an existing one. Without a launch intent, the
			// notification opens nothing.
			if (open!=null) b.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			// The fixed id replaces the previous notification instead of adding another one.
			nm.notify(NOTIFICATION_ID, b.build());
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service updateNotification", e);
		}
	}

	// The resumed call screen shows the state of the current call and its other party again (its pause clears them)
	public void onCallScreenResumed()
	{
		try
		{
			cancelNotification();
			Call screen=Call.instance;
			// Without a stack or its engine core, no call is found and no status is shown.
			CallManager.SipCall call=sipStack==null || sipStack.stack==null ? null : sipStack.stack.callManager.get(-1);
			if (screen!=null && call!=null) screen.displayStatus(stateText(call.state), "STATUS");
			// Without a call screen or a number, no contact lookup runs.
			if (screen==null || Call.phoneNumber==null || Call.phoneNumber.length()<=0) return;
			ContactDetailsTask lookup=new ContactDetailsTask();
			lookup.call=screen;
			// The screen is both the lookup's target and its Context argument.
			lookup.execute(new Context[] {screen});
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onCallScreenResumed", e);
		}
	}

	private void cancelNotification()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	//--------------------- events from the engine (on the engine's threads) -------------------------

	// state: SipConfig.connectionState (0 none, 1 registering, 2 registered, 3 failed)
	public static void onRegistrationState(int state, String text)
	{
		try
		{
			// Only state 2 counts as registered; registering and failed both clear the flag.
			registered=state==2;
			AppCore.getInstance().log(4, "EVENT, service registration "+state+" "+text);
			// Registered: ask the provider for the credit (balanceurl setting, else the brand's template); the answer comes to onBalance
			String balanceUrl=AppCore.getInstance().getSetting("balanceurl");
			// The account's balanceurl setting takes precedence over SipConfig.balanceUrl.
			if (balanceUrl.length()<=0) balanceUrl=SipConfig.balanceUrl;
			// The request is tagged "balance". It is not sent while unregistered or without an
			// address.
			if (registered && balanceUrl!=null && balanceUrl.length()>0) AppCore.getInstance().sendRequest(balanceUrl, "", "", "", "", "balance");
			// Posted because the views belong to the main thread; either screen may be gone by the
			// time the post runs.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					if (Call.instance!=null) Call.instance.displayStatus(text, state==3 ? "ERROR" : "STATUS");
					if (TabWidget.instance!=null) TabWidget.instance.setTitle(getStatus());
				}
			});
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onRegistrationState", e);
		}
	}

	// Answer of the balance request (main thread): the credit goes into the status line (and the launcher's title) while registered; an error answer is logged
	public static void onBalance(String answer)
	{
		// Only a good answer replaces the status text, so a failed answer keeps the old one. For
		// example, " 5.10 " becomes "Registered. Credit: 5.10".
		if (registered && answer!=null && answer.trim().length()>0 && !answer.startsWith("ERROR")) SipConfig.getInstance().statusText="Registered. Credit: "+answer.trim();
		else AppCore.getInstance().log(3, "EVENT, service balance "+answer);
		if (TabWidget.instance!=null) TabWidget.instance.setTitle(getStatus());
	}

	// A call changed state (CallManager.STATE_*); an ended call goes to the call log
	public static void onCallState(SipStackCore core, CallManager.SipCall call)
	{
		try
		{
			// The contact lookup runs only for an ended call, which needs it for the log row and
			// the save offer.
			String contact=call.state==CallManager.STATE_ENDED ? Call.getContactNameFromNumber(call.number, false) : "";
			if (call.state==CallManager.STATE_ENDED) addToCallLog(call, contact);		// logged before the flags tell that the call is over
			CallManager calls=core.callManager;
			// The flags are recomputed from the whole CallManager, not from this one call, so the
			// other calls count too.
			callActive=calls.isInCall()>0;
			inCall=callActive;
			boolean wasConnected=callConnected;
			callConnected=calls.getConnectedCallCount()>0;
			// connectedAt is set only when the first connected call appears, so a second call
			// connecting keeps the running timer.
			if (callConnected && !wasConnected) connectedAt=SipConfig.now();
			notificationState=callConnected ? 2 : (callActive ? 1 : 0);
			CallManager.SipCall current=calls.get(-1);
			PhoneService service=instance;
			if (service!=null)
			{
				service.callInProgress=calls.hasCallInProgress();
				service.currentCallId=current==null ? "" : current.callId;
				// When no call remains, the toggles go back to their defaults for the next call.
				if (!callActive)
				{
					service.unmuted=true;
					service.holdReleased=true;
					service.speakerOff=true;
					service.bluetoothOff=true;
				}
			}
			// A new ringing incoming call clears callAnswered.
			if (call.incoming && call.state==CallManager.STATE_RINGING) callAnswered=false;
			AppCore.getInstance().log(4, "EVENT, service call "+call.number+" state "+call.state);
			// an answered call with a number no contact has: TabWidget offers to save it
			if (call.state==CallManager.STATE_ENDED && call.answered && contact.length()<=0)
			{
				offerSaveNumber=call.number;
				offerSavePending=true;
			}
			// The timer starts only at the moment the first connected call appears. Video is
			// offered only for an incoming ringing call when the engine has video.
			showCall(call, call.state, callConnected && !wasConnected, call.incoming && call.state==CallManager.STATE_RINGING && core.hasVideo());
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onCallState", e);
		}
	}

	// The other party added or removed video by re-INVITE: the call screen plays or stops the stream (main thread)
	public static void onRemoteVideo(final boolean video)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				try
				{
					if (Call.instance==null) return;
					if (video) Call.instance.startVideoPlayback();
					else Call.instance.stopVideo();
				}
				catch (Throwable e)
				{
					AppCore.getInstance().log(2, "service onRemoteVideo", e);
				}
			}
		});
	}

	// The call screen follows the engine (main thread): a ringing incoming call opens it (a running one gets it in onNewIntent), the state goes to its status line and timer, the end of the last call to its hang-up row; an incoming call that ends unanswered closes it
	private static void showCall(final CallManager.SipCall call, final int state, final boolean startTimer, final boolean video)
	{
		// Both values are taken on the engine thread before the post. s is used only for an ended
		// call's duration.
		final long since=connectedAt;
		final long s=(SipConfig.now()-since)/1000L;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				try
				{
					// Starting an activity from a non-activity context needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (call.incoming && state==CallManager.STATE_RINGING)
					{
						// When the service is gone, AppCore's context opens the screen.
						Context context=instance!=null ? instance : AppCore.getInstance().getContext();
						Intent i=new Intent(context, Call.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("number", call.number);
						i.putExtra("type", "incomming");
						i.putExtra("id", "");		// the contact id: the call screen looks it up by the number
						// A display name equal to the number counts as no name.
						i.putExtra("name", call.display.equals(call.number) ? "" : call.display);		// no name: the call screen looks it up by the number
						i.putExtra("isvideocall", video ? "true" : "false");
						context.startActivity(i);
					}
					Call screen=Call.instance;
					// Without a call screen, only the ringing intent above has any effect.
					if (screen==null) return;
					if (state!=CallManager.STATE_ENDED)
					{
						screen.displayStatus(stateText(state), "STATUS");
						// Started only on the transition to connected, so repeated CONNECTED
						// events don't start a second timer chain.
						if (state==CallManager.STATE_CONNECTED && startTimer) tick(since);
					}
					else if (!callActive)
					{
						// The end of one call while others remain shows nothing. The duration
						// format is hours:minutes, so a call connected for 3724 s shows "Call
						// duration: 1:02" and a call under a minute shows "0:00". A statusCode of
						// 404 gives "Call failed: 404".
						screen.displayStatus(call.answered ? String.format("Call duration: %d:%02d", s/3600L, s/60L%60L) : call.statusCode>=300 ? "Call failed: "+call.statusCode : "Call ended", "STATUS");
						// An unanswered incoming call closes the screen; every other end goes to
						// onCallerHangup.
						if (call.incoming && !call.answered) screen.closeCall();
						else screen.onCallerHangup();
					}
				}
				catch (Throwable e)
				{
					AppCore.getInstance().log(2, "service showCall", e);
				}
			}
		});
	}

	// Status line of a call that is not over
	private static String stateText(int state)
	{
		// Any other state, such as dialling, reads "InProgress".
		return state==CallManager.STATE_RINGING ? "Ringing" : state==CallManager.STATE_CONNECTED ? "InCall" : "InProgress";
	}

	// The call screen's timer, every second while a call is answered
	private static void tick(final long since)
	{
		// The timer stops once no call is connected, or when since belongs to an older connect.
		if (!callConnected || since!=connectedAt) return;
		long s=(SipConfig.now()-since)/1000L;
		// Only hours and minutes are shown: 3724 s gives 1 and 2.
		if (Call.instance!=null) Call.instance.displayDuration((int) (s/3600L), (int) (s/60L%60L), SipConfig.getInstance().translate("InCall"));
		// Reposted on the main looper one second later; each run checks the stop condition again.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				tick(since);
			}
		}, 1000L);
	}

	// contact: the name of the saved contact with the call's number, "" for none; a saved contact is logged under its name
	private static void addToCallLog(CallManager.SipCall call, String contact)
	{
		// The path follows the active account and is read outside the lock.
		String path=AppCore.getInstance().getCallLogFile();
		synchronized (PhoneService.class)
		{
			// The file is read once. Without a file, the in-memory list is kept and stays not
			// loaded until the first save.
			if (!callLogLoaded && AppCore.fileExists(path))
			{
				callLog=AppCore.loadList(path);
				callLogLoaded=true;
			}
			List<String> row=new ArrayList<String>();
			row.add(contact.length()>0 ? contact : call.display);
			row.add(call.number);
			row.add(Long.toString(call.startTime));
			// "2" (missed) applies only to an incoming call that was neither answered nor
			// rejected; a rejected incoming call is logged as "1".
			row.add(call.incoming && !call.answered && !call.rejected ? "2" : "1");
			// The newest row goes first.
			callLog.add(0, row);
			callLogChanged=true;
			// With no file name, the log is kept only in memory.
			if (path.length()>0)
			{
				AppCore.saveList(callLog, path);
				// Once saved, the log counts as loaded, so a later call won't read the file over
				// the in-memory list.
				callLogLoaded=true;
			}
		}
	}

	// A MESSAGE arrived: kept in messages for the chat screens
	public static void onMessage(String number, String text)
	{
		try
		{
			List<String> row=new ArrayList<String>();
			row.add(number);
			row.add(text);
			row.add(Long.toString(SipConfig.now()));
			messages.add(row);
			AppCore.getInstance().log(4, "EVENT, service message from "+number);
			// This call runs on the engine thread that delivered the MESSAGE.
			Chat.onMessageReceived(number, text);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onMessage", e);
		}
	}

	// Presence answer for a number: "0" offline, "3" available
	public static void onPresence(String number, String status)
	{
		try
		{
			// A newer answer replaces the earlier one for the same number.
			presenceStatus.put(number, status);
			AppCore.getInstance().log(5, "EVENT, service presence "+number+" "+status);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "service onPresence", e);
		}
	}
}
