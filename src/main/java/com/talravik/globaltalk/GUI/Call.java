/*
 * Runs the screen for a SIP call. It reads the call's details from the launching intent into
 * static fields and either dials or offers accept and reject controls. It passes the user's
 * hangup, mute, hold, speaker, bluetooth, transfer, conference, DTMF, chat and video actions to
 * PhoneService.instance.sipStack. State is shared through static fields here and on PhoneService,
 * and other code reaches the live screen through the static instance field. Startup takes one of
 * two paths: a splash screen whose result runs initializeNumpad and startCallActivity, or a
 * CallStartRunnable posted 110 ms after onCreate. startCallActivity binds the view fields that the
 * button handlers use. Video sends camera output from a MediaRecorder into a local socket pair,
 * and the proximity sensor blanks and dims the screen while it is covered.
 */
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipStackApi;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
* Implements the call GUI.
*
* Creates the call screen and handles call related user actions, i.e. shows call status, handles call function button clicks, video and the proximity sensor.
*/
public class Call extends Activity implements SensorEventListener, MediaPlayer.OnErrorListener, MediaRecorder.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener{

	//--------------------- DATA TRANSFERRED WITH THE INTENT -----------------------

	/**phoneNumber calling number / outgoing call number*/
	static String phoneNumber="";
	/**contactName name to show in call activity for contact*/
	static String contactName="";
	/**callType incomming/outgoing*/
	public static String callType="";
	/**callId call id in SIP Stack*/
	static String callId="";
	/**initiatedFrom view from where the call was dialed*/
	static String initiatedFrom="";
	/**lastDialedNumber last dialed number*/
	static String lastDialedNumber="";
	/**newIntentReceived use this to identify if this start is a new intent*/
	public static boolean newIntentReceived = false;

	//--------------------- DATA TRANSFERRED WITH THE INTENT -----------------------

	/**hangupPressCount used to track and respond hangup button behavior*/
	public static int hangupPressCount=0;
	/**statusSuffix used to provide a suffix for statustext*/
	public static String statusSuffix="";
	/**contactLookupTask instance of task for looking up contact details*/
	private static ContactDetailsTask contactLookupTask=null;
	/**instance static reference to call instance*/
	public static Call instance=null;
	/**videoRunning boolean flag set to true on starting of video call*/
	public static boolean videoRunning=false;

	// contacts provider column names and uris, resolved by reflection
	private static String contactNumberColumn="";
	/**
	 * Each of these contacts-provider names stays at its empty or null default below SDK 5, or if
	 * the reflective lookup in the static block throws before reaching it. The lookup methods
	 * below read them only on SDK 5 and above.
	 */
	private static Uri contactPhonesUri=null;
	private static String contactDisplayNameColumn="";
	private static String contactIdColumn="";
	private static Uri contactDataUri=null;
	private static String imDisplayNameColumn="";
	private static String imContactIdColumn="";
	private static String imDataColumn="";
	private static String dataContactIdColumn="";
	private static String dataMimetypeColumn="";
	private static String photoColumn="";
	private static String photoItemType="";

	/**
	 * The message code sent to uiHandler when video starts and removed when video stops.
	 * startVideoPreview removes any pending copy before sending, so at most one copy is queued.
	 */
	static int videoUpdateMessage = 1;
	/**
	 * Set to SipConfig.now() when a video preview starts and reset to 0 in onDestroy.
	 */
	public static long callStartTime = 0;

	/**hangupButton ImageButton object for hangup at conn*/
	public ImageButton hangupButton;
	/**hangupVideoButton ImageButton object for hangup at video call*/
	public ImageButton hangupVideoButton;
	/**statusText TextView object to show status text on UI*/
	public TextView statusText;
	/**
	 * Set by startVideoPreview from whether the vendor front-camera class can be loaded by name.
	 * When true, initializeVideo gets its camera from that class's static getCamera method instead
	 * of Camera.open.
	 */
	boolean hasHtcFrontCamera;
	/**
	 * Set to true each time a tap on the preview toggles the camera through onClick.
	 */
	boolean videoSwitched;
	/**
	 * The connecting end of the local socket pair that startVideoPreview creates for the recorder.
	 * stopVideoRecording closes it.
	 */
	LocalSocket clientSocket;
	int bufferPercent;
	int playbackPosition;
	int framesPerSecond;
	/**calledCallerText TextView object to show name/number text*/
	public TextView calledCallerText;
	/**
	 * Bound in startVideoPreview. It is emptied and made visible each time video starts.
	 */
	TextView recordingTimeText;
	/**timeText TextView object to show timer text*/
	public TextView timeText;
	/**
	 * Bound in startCallActivity. It is shown in place of the contact details while video runs,
	 * and stopVideoRecording swaps the two back.
	 */
	RelativeLayout videoLayout;
	/**moreNumbers more numbers string*/
	public String moreNumbers="";
	/**isVideoCall video attached to call*/
	public String isVideoCall="";
	/**hangupRow TableRow object to show hangup button*/
	TableRow hangupRow=null;
	/**incomingRow TableRow object to show incoming buttons*/
	TableRow incomingRow=null;
	/**callFunctionsRow TableRow object to show callfunction buttons when connecting/call*/
	TableRow callFunctionsRow=null;
	/**incomingVideoRow TableRow object to show incoming video buttons*/
	TableRow incomingVideoRow=null;
	/**acceptVideoCheckBox CheckBox object for accepting video on incoming call*/
	CheckBox acceptVideoCheckBox=null;
	/**contactDetailsLayout LinearLayout object with the contact details*/
	LinearLayout contactDetailsLayout=null;
	/**contactImage ImageView to show contact photo*/
	private ImageView contactImage=null;
	/**otherPartyNumberText TextView object to show otherparty phonenumber if available */
	TextView otherPartyNumberText=null;
	/**otherPartyNameText TextView object to show otherparty contact name*/
	TextView otherPartyNameText=null;
	/**otherPartyContactNameText TextView object to show otherparty name from contacts*/
	TextView otherPartyContactNameText=null;
	/**headerColor header background color, used for status text color*/
	int headerColor=0;
	/**userInteracted set on user interaction, used to stop ringing from the menu*/
	boolean userInteracted=false;

	/**
	 * Bound in startCallActivity, which also gives them their click listeners. They are used only
	 * while an incoming call is offered.
	 */
	public ImageButton acceptButton=null;
	public ImageButton rejectButton=null;

	/**
	 * The clickable areas of the toggle functions. applyCallFunctionButtons makes the most used
	 * ones visible.
	 */
	public LinearLayout muteLayout=null;
	public LinearLayout holdLayout=null;
	public LinearLayout speakerLayout=null;
	public LinearLayout bluetoothLayout=null;

	/**
	 * The background colour of each layout shows its toggle state: btn_pressed when active,
	 * transparent when off. startCallActivity and hangupCall reset all four to transparent.
	 */
	public LinearLayout mutePressedLayout=null;
	public LinearLayout holdPressedLayout=null;
	public LinearLayout speakerPressedLayout=null;
	public LinearLayout bluetoothPressedLayout=null;

	/**
	 * These buttons start with their layout visibility, and applyCallFunctionButtons makes the
	 * most used ones visible.
	 */
	public ImageButton transferButton=null;
	public ImageButton conferenceButton=null;
	public ImageButton numpadButton=null;
	public ImageButton videoButton=null;
	public ImageButton chatButton=null;
	/**
	 * displayStatus shows at most one of these two icons, chosen by PhoneService.encryptionLevel,
	 * and onPause hides both.
	 */
	ImageView encryptIcon=null;
	ImageView encryptProbablyIcon=null;

	/**
	 * Collects the digits sent in the current numpad session. It is cleared each time
	 * showHideNumpad opens the numpad.
	 */
	public TextView dtmfDisplay=null;

	/**
	 * Non-null only after startCallActivity has registered this activity as the proximity
	 * listener. The first hangup press and onDestroy unregister it and set it to null.
	 */
	public SensorManager sensorManager=null;
	/**
	 * The default proximity sensor. It is null when the device has none or proximity handling is
	 * not enabled.
	 */
	private Sensor proximitySensor=null;
	/**
	 * The root scroll view that hides while the sensor is covered. onSensorChanged looks it up on
	 * its first event.
	 */
	private ScrollView mainScroll=null;
	/**
	 * A reading below this value counts as covered. It is 4.0 when the sensor's maximum range is
	 * above 4, and 1.0 otherwise or when setup fails.
	 */
	private float proximityThreshold=1.0f;
	/**savedBrightness screen brightness to restore; 100 means nothing saved*/
	float savedBrightness=100.0f;
	boolean proximityDisabled = false;
	/**
	 * Counts uncovered readings. On the 31st it jumps to 40, and the guard of 35 or less in
	 * onSensorChanged then ignores all later events for this activity.
	 */
	int proximityCounter=0;
	/**
	 * Set by the menu's Ignore item so that onDestroy does not send a hangup. onDestroy and
	 * startCallActivity clear it.
	 */
	private boolean callIgnored = false;

	/**
	 * Request codes passed to startActivityForResult. onActivityResult compares the returned code
	 * with each of them to choose its branch.
	 */
	public final int requestSplash=100;
	public final int requestConference=200;
	public final int requestTransfer=300;
	public final int requestForward=400;

	Intent launchIntent=null;

	/**
	 * Index of each call function in the nine comma-separated counts of the callfunctionsbtnusage
	 * setting. The order matches itemNames in applyCallFunctionButtons.
	 */
	final int conferenceSlot=0;
	final int transferSlot=1;
	final int muteSlot=2;
	final int holdSlot=3;
	final int speakerSlot=4;
	final int numpadSlot=5;
	final int bluetoothSlot=6;
	final int chatSlot=7;
	final int videoSlot=8;

	/**
	 * Started by startVideoPreview and interrupted by stopVideoRecording.
	 */
	Thread videoRecordThread = null;
	Context contextRef = this;

	//video
	private int defaultVideoWidth = 176;
	/**
	 * With the width above, the 176 by 144 recording size that initializeVideo uses when it has no
	 * camera parameters or no size list.
	 */
	private int defaultVideoHeight = 144;
	/**
	 * Bound in startVideoPreview. Its surface holder reports surface events back to this
	 * activity's callbacks.
	 */
	VideoPreview videoPreview = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. While it is null, initializeVideo
	 * returns false without touching the recorder.
	 */
	SurfaceHolder surfaceHolder = null;
	/**
	 * Plays the remote video stream once startVideoPlayback gives it the stack's video URI.
	 */
	VideoView videoView = null;
	MediaController mediaController = null;
	/**
	 * Created on first use by initializeVideo, reset for reuse on later calls, and released and
	 * nulled by releaseMediaRecorder.
	 */
	private MediaRecorder mediaRecorder = null;
	/**
	 * Set to true near the start of initializeVideo, before the recorder is configured.
	 * surfaceChanged does not reinitialise while it is true, and stopVideoRecording calls stop
	 * only when it is true.
	 */
	boolean recorderPrepared = false;
	TextView fpsText = null;
	ArrayList unusedList = new ArrayList();
	View placeholderView = null;
	LocationManager locationManager = null;
	/**
	 * Receives videoUpdateMessage while video runs.
	 */
	Handler uiHandler = new CallTimerHandler(this);
	/**
	 * The accepted server-side end of the local socket pair. Its file descriptor is the
	 * MediaRecorder's output file, so encoded video is written into this socket.
	 */
	LocalSocket localSocket = null;
	/**
	 * Listens under a fixed name only long enough for clientSocket to connect. stopVideoRecording
	 * closes it.
	 */
	LocalServerSocket localServerSocket = null;
	/**
	 * While true, startVideoPreview skips the socket and recorder setup, and surfaceChanged does
	 * not start the recorder.
	 */
	boolean videoDisabled = false;
	/**
	 * True while showing the local camera preview, and false after startVideoPlayback switches to
	 * the remote stream.
	 */
	boolean previewMode = true;
	/**
	 * Tapping the preview flips this flag. While it is false, initializeVideo records without
	 * opening a camera.
	 */
	boolean useCamera = true;
	Camera camera = null;
	/**
	 * The stack's connection state, which initializeVideo maps to the preferred recording width.
	 */
	int videoQualityLevel = 0;
	/**
	 * Refreshed from the stack each time initializeVideo runs with camera parameters.
	 */
	int videoPayloadType = 126;


//--------------------- OnCreate & Destroy ---------------------------------------------------------------------------------------------

	static {
		// Runs once per class load. Below SDK 5 the names stay empty, and
		// getContactNameFromNumber, getContactIdFromNumber and getBitmapFromId use the older
		// Contacts provider instead.
		if (Build.VERSION.SDK_INT >= 5) {
			try {
				// ContactsContract is not available on old platforms, so it is accessed by reflection
				Class contactPhones = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
				// Each field read here is static, so the object passed to get is ignored.
				contactNumberColumn = (String)contactPhones.getField("NUMBER").get(contactPhones);
				contactPhonesUri = (Uri)contactPhones.getField("CONTENT_URI").get(contactPhones);
				contactDisplayNameColumn = (String)contactPhones.getField("DISPLAY_NAME").get(contactPhones);
				contactIdColumn = (String)contactPhones.getField("CONTACT_ID").get(contactPhones);

				Class contactIM = Class.forName("android.provider.ContactsContract$CommonDataKinds$Im");
				imDisplayNameColumn = (String)contactIM.getField("DISPLAY_NAME").get(contactIM);
				imContactIdColumn = (String)contactIM.getField("CONTACT_ID").get(contactIM);
				imDataColumn = (String)contactIM.getField("DATA").get(contactIM);

				Class contactData = Class.forName("android.provider.ContactsContract$Data");
				contactDataUri = (Uri)contactData.getField("CONTENT_URI").get(contactData);
				dataContactIdColumn = (String)contactData.getField("CONTACT_ID").get(contactData);
				dataMimetypeColumn = (String)contactData.getField("MIMETYPE").get(contactData);

				Class contactPhoto = Class.forName("android.provider.ContactsContract$CommonDataKinds$Photo");
				photoColumn = (String)contactPhoto.getField("PHOTO").get(contactPhoto);
				photoItemType = (String)contactPhoto.getField("CONTENT_ITEM_TYPE").get(contactPhoto);
			}
			catch (Throwable e) {
				// Fields read before the failing lookup keep their values, and the rest stay at
				// their defaults.
				AppCore.getInstance().log(3, "ERROR, call Throwable at contacts class loader: "+e.toString());
			}
		}
	}

	/**onCreate Method called on activity creation
	*
	*Responsible for creating Call activity UI, setting event handlers and initializing variables
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Records how far window setup got, so the log shows which step failed.
		int counter=-1;
		try{
			super.onCreate(savedInstanceState);

			AppCore.getInstance().log(4,"EVENT, call onCreate called");
			// Window flags are only added on SDK versions above 4.
			if(AppCore.getSdkVersion()>4){
				// With showWhenLocked, the call screen appears over the lock screen and dismisses
				// the keyguard.
				if(SipConfig.getInstance().showWhenLocked){
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				counter=1;
				// The screen is kept on only for uiMode above 3. startCallActivity sets up
				// proximity blanking only for uiMode below 4, so each mode gets one of the two
				// behaviours.
				if(SipConfig.getInstance().uiMode>3){
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			counter=2;
			AppCore.initActivity(this);
			counter=3;
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call onCreate config window "+Integer.toString(counter),e);
		}

		// A separate try block, so a failure while setting window flags still lets the layout
		// load.
		try{
			this.setContentView(R.layout.call);
			counter=4;
			// displayStatus reads this colour. A value of -1, opaque white as an ARGB int, makes
			// it draw status text in light grey instead of white.
			headerColor = getResources().getColor(R.color.header_bg_color);

			AppCore.applyActivityStyle(this);
			counter=5;
			AppCore.getInstance().registerActivity(this);
			counter=6;

			statusText = (TextView) findViewById(R.id.status);
			calledCallerText = (TextView) findViewById(R.id.calledcaller);
			timeText = (TextView) findViewById(R.id.time);
			counter=7;
			// Published before the call starts, so code reaching Call.instance finds this screen
			// even before its views are bound.
			instance=this;

			// With showSplash and brand 35, the splash runs for the time in the "displaytime"
			// string extra. Its result reaches onActivityResult with requestSplash, which binds
			// the numpad and starts the call. Otherwise a CallStartRunnable is posted 110 ms
			// later.
			if(PhoneService.showSplash && SipConfig.brand==35){
				Intent splashIntent = new Intent(this, SplashScreen.class);
				splashIntent.putExtra("displaytime","10000");
				startActivityForResult(splashIntent,requestSplash);
			}
			else new Handler().postDelayed(new CallStartRunnable(this),110L);
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call onCreate "+Integer.toString(counter),e);
		}
	}


	/**onDestroy called when the Activity object is finishing or being destroyed by the system
	*
	*call info data is erased and the call is hung up unless it was ignored
	*/
	@Override
	protected void onDestroy(){
		// Clears the static call details. A later startCallActivity with empty extras then falls
		// back to PhoneService.lastCallType and lastNumber instead of this call's values.
		super.onDestroy();
		try{
			phoneNumber="";
			callType="";
			callId="";
			contactName="";
			initiatedFrom="";
			moreNumbers="";
			isVideoCall="";
			statusSuffix="";
			hangupPressCount = 0;

			// Removes the lookup task's link back to this screen. The task is cancelled only when
			// the activity is finishing, and cancel(false) does not interrupt it while it runs.
			if(contactLookupTask!=null){
				contactLookupTask.call=null;
				if(this.isFinishing()) contactLookupTask.cancel(false);
			}

			try{
				// Unregisters only while the static instance is still set; the sensor manager
				// reference is cleared in either case.
				if(sensorManager!=null && instance!=null){
					sensorManager.unregisterListener(this);
				}
				this.sensorManager=null;
			}
			catch(Throwable e){}

			// Every destroy except after Ignore sends a hangup to the stack, including a destroy
			// started by the system.
			if(!callIgnored && PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
				PhoneService.instance.sipStack.hangup("Activity finished");
			}
			callIgnored = false;

			// A value below 99 means the proximity code saved one. A saved value in (0, 1] is
			// restored; any other value, such as the -1 of BRIGHTNESS_OVERRIDE_NONE, puts the
			// window back to the system brightness.
			if(savedBrightness<99.0f){
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				if(savedBrightness>0.0f && savedBrightness<=1.0f){
					lp.screenBrightness = savedBrightness;
				}
				else{
					lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}
				getWindow().setAttributes(lp);
				savedBrightness=100.0f;
			}

			AppCore.getInstance().log("EVENT, call destroyed",5);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call destroy",e);
		}

		// These resets sit outside the try block, so they run even when the cleanup above throws.
		callStartTime = 0;
		videoRunning = false;
		instance = null;
	}

//--------------------- APP PAUSE & RESUME ---------------------------------------------------------------------------------------------

	/**onPause Method called when the application is no longer in foreground
	*/
	@Override
	protected void onPause(){
		try{
			super.onPause();
			PhoneService.callActivityVisible = false;
			AppCore.getInstance().log("EVENT, call paused",5);

			// Leaving the foreground always stops video, which also asks the stack to remove video
			// from the call.
			if (videoRunning) {
				stopVideoRecording();
			}

			// Hides both encryption icons and blanks the four name and number texts while the
			// screen is in the background.
			encryptIcon.setVisibility(View.GONE);
			encryptProbablyIcon.setVisibility(View.GONE);

			calledCallerText.setText("");
			otherPartyNumberText.setText("");
			otherPartyNameText.setText("");
			otherPartyContactNameText.setText("");

			// On SDK above 15, the service's call notification is refreshed with its current state
			// while a call is active.
			if(AppCore.getSdkVersion()>15 && PhoneService.callActive && PhoneService.instance!=null){
				PhoneService.instance.updateNotification(PhoneService.notificationState);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onPause",e);
		}
	}


	/**onResume called after activity has been paused
	*
	*Responsible for notifying phone service and hiding the status bar
	*/
	@Override
	protected void onResume(){
		try{
			super.onResume();
			PhoneService.callActivityVisible = true;
			AppCore.getInstance().log("EVENT, call resumed",5);

			// On SDK above 15, the service is told the call screen is back, and the status bar is
			// hidden with the fullscreen system UI flag.
			if (AppCore.getSdkVersion()>15) {
				if(PhoneService.instance!=null) PhoneService.instance.onCallScreenResumed();
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onResume",e);
		}
	}


	/**onRestart called when the activity is restarted after having been stopped
	*/
	@Override
	protected void onRestart(){
		try{
			super.onRestart();
			PhoneService.callActivityVisible = true;
			AppCore.getInstance().log("EVENT, call restarted",5);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onRestart",e);
		}
	}

	/**onStop called when the activity is not visible to the user
	*/
	@Override
	protected void onStop(){
		try{
			super.onStop();
			PhoneService.callActivityVisible = false;
			AppCore.getInstance().log("EVENT, call stopped",5);
			// Resets the press count, so after the screen returns the next hangup press is handled
			// as a first press again.
			hangupPressCount = 0;
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onStop",e);
		}
	}


	/**onUserInteraction called when the user interacts with the activity
	*/
	@Override
	public void onUserInteraction(){
		try{
			PhoneService.lastUserInteraction = SipConfig.now();
			// onPrepareOptionsMenu clears this flag, so the first menu opening after each
			// interaction stops the ring tone once.
			userInteracted = true;
			AppCore.getInstance().log(5,"EVENT, call onUserInteraction");
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call onUserInteraction",e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		try{
			super.onConfigurationChanged(newConfig);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onConfigurationChanged",e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			AppCore.getInstance().log("EVENT, Call onActivityResult called; requestCode = "+requestCode,5);
			// All three picker results follow the same pattern. RESULT_OK with a non-empty number
			// reopens the matching dialog filled with that number, and every result clears the
			// pick state on PhoneService.
			if(requestCode==requestTransfer){
				if(resultCode==RESULT_OK && data!=null){
					String number = data.getStringExtra("transfer_number");
					AppCore.getInstance().log("EVENT, Call onActivityResult transfer_number = "+number,5);
					if(number!=null && number.length()>0) startTransfer(number);
				}
				if(resultCode==RESULT_CANCELED){
					AppCore.getInstance().log("EVENT, Call onActivityResult transfer canceled",5);
				}
				PhoneService.pickingContact=false;
				PhoneService.pickedNumber="";
			}
			if(requestCode==requestConference){
				if(resultCode==RESULT_OK && data!=null){
					String number = data.getStringExtra("conference_number");
					AppCore.getInstance().log("EVENT, Call onActivityResult conference_number = "+number,5);
					if(number!=null && number.length()>0) startConference(number);
				}
				if(resultCode==RESULT_CANCELED){
					AppCore.getInstance().log("EVENT, Call onActivityResult conference canceled",5);
				}
				PhoneService.pickingContact=false;
				PhoneService.pickedNumber="";
			}
			if(requestCode==requestForward){
				if(resultCode==RESULT_OK && data!=null){
					String number = data.getStringExtra("forward_number");
					AppCore.getInstance().log("EVENT, Call onActivityResult forward_number = "+number,5);
					if(number!=null && number.length()>0) forwardCall(number);
				}
				if(resultCode==RESULT_CANCELED){
					AppCore.getInstance().log("EVENT, Call onActivityResult forwardcall canceled",5);
				}
				PhoneService.pickingContact=false;
				PhoneService.pickedNumber="";
			}
			// Any result from the splash continues the deferred startup: numpad listeners first,
			// then the call itself.
			if(requestCode==requestSplash){
				initializeNumpad();
				startCallActivity();
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onActivityResult",e);
		}
	}


	//--------------------- UI ---------------------------------------------------------------------------------------------------------

	static boolean isAvailable(){
		// Always true.
		return true;
	}

	/**applyCallFunctionButtons shows the most used call function buttons, as many as fit the screen width
	*/
	private void applyCallFunctionButtons(){
		// Reads the saved usage counts, orders the nine function names by count, and makes the top
		// N visible. N depends on the screen width.
		try{
			String usageString=AppCore.getInstance().getSetting("callfunctionsbtnusage");
			if(usageString!=null && usageString.length()>0){
				// the last (video) usage value is replaced by the video priority
				String[] itemList = (usageString.substring(0, usageString.lastIndexOf(",")+1)+AppCore.getInstance().getVideoPriority(this)).split(",");
				String[] itemNames = {"conference", "transfer", "mute", "hold", "speaker", "numpad", "bluetooth", "chat", "video"};
				// sort items from the list
				for (int i=0 ;i<itemList.length ;i++) {
					for (int j=i+1 ;j<itemList.length ;j++) {
						if (Integer.parseInt(itemList[i].trim())<Integer.parseInt(itemList[j].trim())) {
							String temp=itemList[i];
							itemList[i]=itemList[j];
							itemList[j]=temp;

							temp=itemNames[i];
							itemNames[i]=itemNames[j];
							itemNames[j]=temp;
						}
					}
				}

				// The count is cached in a static field on PhoneService, so the screen width is
				// measured once per process. getDeviceScreenWidth returns 0 on failure, which
				// leaves screenWidthMm at 0 so it is measured again next time, while this time the
				// count becomes 5.
				if(PhoneService.callFunctionButtonCount==0){
					if(PhoneService.screenWidthMm==0){
						PhoneService.screenWidthMm=getDeviceScreenWidth();
					}
					// Widths below 50 mm give 5 buttons, 50 to 59 give 6, 60 to 69 give 7, 70 to
					// 79 give 8, and wider screens show all. For example, 65 mm gives 7.
					if(PhoneService.screenWidthMm<50){
						PhoneService.callFunctionButtonCount=5;
					}
					else if(PhoneService.screenWidthMm>=50 && PhoneService.screenWidthMm<60){
						PhoneService.callFunctionButtonCount=6;
					}
					else if(PhoneService.screenWidthMm>=60 && PhoneService.screenWidthMm<70){
						PhoneService.callFunctionButtonCount=7;
					}
					else if(PhoneService.screenWidthMm>=70 && PhoneService.screenWidthMm<80){
						PhoneService.callFunctionButtonCount=8;
					}
					else{
						PhoneService.callFunctionButtonCount=itemList.length;
					}

					// The count can never exceed the number of usage entries.
					if(PhoneService.callFunctionButtonCount>itemList.length){
						PhoneService.callFunctionButtonCount=itemList.length;
					}
				}
				// Only sets VISIBLE and never hides. Buttons below the cut keep whatever
				// visibility the layout gave them, and brand 34 never shows conference, transfer
				// or chat from here.
				for (int i=0 ;i<PhoneService.callFunctionButtonCount ;i++ ) {
					if(itemNames[i].equals("conference")){
						if(SipConfig.brand != 34) conferenceButton.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("transfer")){
						if(SipConfig.brand != 34) transferButton.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("mute")){
						muteLayout.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("hold")){
						holdLayout.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("speaker")){
						speakerLayout.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("numpad")){
						numpadButton.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("bluetooth")){
						bluetoothLayout.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("chat")){
						if(SipConfig.brand != 34) chatButton.setVisibility(View.VISIBLE);
					}
					else if(itemNames[i].equals("video")){
						//if video available based on account settings
						int videoPrio = AppCore.getInstance().getVideoPriority(this);
						// The video button appears only when the account's video priority is above
						// -12. The same test decides the video menu item.
						if(videoPrio > -12){
							videoButton.setVisibility(View.VISIBLE);
						}
					}
				}
				// An empty or missing usage setting skips everything above, so no button is made
				// visible.
				return;
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call CallfunctionUsage",e);
		}
	}

	/**getDeviceScreenWidth returns the screen width in millimeters*/
	private int getDeviceScreenWidth(){
		int result=0;
		try{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// widthPixels divided by xdpi gives inches, and 25.4 converts to millimetres,
			// truncated. For example, 1080 px at 420 dpi is about 2.571 in, which gives 65 mm.
			result=(int)(dm.widthPixels / dm.xdpi * 25.4);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call GetDeviceScreenWidth",e);
		}
		return result;
	}

	/**
	 * Attaches its own listener object to each of the twelve keys of the in-call numpad. It needs
	 * the layout already set by onCreate.
	 */
	public final void initializeNumpad(){
		try{
			ImageButton btn0 = (ImageButton) findViewById(R.id.btn0);
			ImageButton btn1 = (ImageButton) findViewById(R.id.btn1);
			ImageButton btn2 = (ImageButton) findViewById(R.id.btn2);
			ImageButton btn3 = (ImageButton) findViewById(R.id.btn3);
			ImageButton btn4 = (ImageButton) findViewById(R.id.btn4);
			ImageButton btn5 = (ImageButton) findViewById(R.id.btn5);
			ImageButton btn6 = (ImageButton) findViewById(R.id.btn6);
			ImageButton btn7 = (ImageButton) findViewById(R.id.btn7);
			ImageButton btn8 = (ImageButton) findViewById(R.id.btn8);
			ImageButton btn9 = (ImageButton) findViewById(R.id.btn9);
			ImageButton btnast = (ImageButton) findViewById(R.id.btnast);
			ImageButton btndiez = (ImageButton) findViewById(R.id.btndiez);

			btn0.setOnClickListener(new Key0ClickListener(this));
			btn1.setOnClickListener(new Key1ClickListener(this));
			btn2.setOnClickListener(new Key2ClickListener(this));
			btn3.setOnClickListener(new Key3ClickListener(this));
			btn4.setOnClickListener(new Key4ClickListener(this));
			btn5.setOnClickListener(new Key5ClickListener(this));
			btn6.setOnClickListener(new Key6ClickListener(this));
			btn7.setOnClickListener(new Key7ClickListener(this));
			btn8.setOnClickListener(new Key8ClickListener(this));
			btn9.setOnClickListener(new Key9ClickListener(this));
			btnast.setOnClickListener(new KeyStarClickListener(this));
			btndiez.setOnClickListener(new KeyHashClickListener(this));
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call InitializeNumpad",e);
		}
	}

	/**incrementCallFunctionUsage counts the clicks of a call function button in the saved usage list
	*/
	private static void incrementCallFunctionUsage(int item){
		// Records how far the update got, for the error log.
		int counter=1;
		try{
			String callfunctionsbtnusage;
			try{
				callfunctionsbtnusage=AppCore.getInstance().getSetting("callfunctionsbtnusage");
				// With no setting stored, nothing is counted.
				if(callfunctionsbtnusage==null) return;
			}
			catch(Throwable e){
				counter=0;
				throw e;
			}
			if(callfunctionsbtnusage.length()<=0) return;
			counter=2;
			String[] itemList = callfunctionsbtnusage.split(",");
			counter=3;
			// The setting must hold at least nine comma-separated integers, indexed like the slot
			// constants. A non-numeric entry throws at parse, is logged with counter 4, and leaves the
			// stored setting unchanged.
			int[] intitemList=new int[itemList.length];
			boolean needResize=false;
			counter=4;
			for(int i=0;i<itemList.length;i++){
				intitemList[i]=Integer.parseInt(itemList[i]);
				// Any stored count above 20 or below -20 marks the whole list for halving after
				// this click is added.
				if(intitemList[i]>20 || intitemList[i]<-20) needResize=true;
			}
			counter=5;
			// An item outside 0 to 8 adds nothing, but the list is still halved if needed and
			// written back.
			switch(item){
				case 0:
					intitemList[0]++;
					break;
				case 1:
					intitemList[1]++;
					break;
				case 2:
					intitemList[2]++;
					break;
				case 3:
					intitemList[3]++;
					break;
				case 4:
					intitemList[4]++;
					break;
				case 5:
					intitemList[5]++;
					break;
				case 6:
					intitemList[6]++;
					break;
				case 7:
					intitemList[7]++;
					break;
				case 8:
					intitemList[8]++;
					break;
				default:
					break;
			}

			// Integer halving keeps stored counts at 21 or less. For "21,3,..." and a mute click,
			// 3 becomes 4, then 21 becomes 10 and 4 becomes 2.
			if(needResize) for(int i=0;i<intitemList.length;i++) intitemList[i]=intitemList[i]/2;

			counter=6;
			// Exactly nine values are written, so any extra entries in the setting are dropped.
			String newitemList = intitemList[0]+","+intitemList[1]+","+intitemList[2]+","+intitemList[3]+","+intitemList[4]+","+intitemList[5]+","+intitemList[6]+","+intitemList[7]+","+intitemList[8];
			counter=7;
			//update the btn usage data
			AppCore.getInstance().setSetting("callfunctionsbtnusage", newitemList);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call CFUsageClickCount ("+Integer.toString(counter)+") ",e);
		}
	}

	/**
	 * Gives bitmap backgrounds REPEAT tiling on both axes. Views without a bitmap background are
	 * left alone.
	 */
	private static void fixBackgroundRepeat(View view) {
		try{
			Drawable bg = view.getBackground();
			if (bg != null && bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call FixBackgroundRepeat",e);
		}
	}


	/**getBitmapFromId method called to show contact image
	*
	*Responsible for loading the contact photo of the given contact id
	*/
	public static Bitmap getBitmapFromId(long id){
		// On SDK 5 and above, reads the photo blob from the first Data row with this contact id
		// and the photo MIME type, and decodes it. With no row, no cursor or undecodable bytes,
		// the result is null. Older platforms use People.loadContactPhoto with the default contact
		// image as the placeholder.
		Bitmap photo=null;
		int counter=0;
		try{
			if(AppCore.getSdkVersion()>=5){
				counter=1;
				Cursor cur = AppCore.getInstance().getContext().getContentResolver().query(contactDataUri,
						new String[] {photoColumn},
						dataContactIdColumn + " = ? AND " + dataMimetypeColumn + " = ?",
						new String[] { Long.toString(id), photoItemType }, null);
				counter=2;
				if(cur!=null){
					try{
						if (cur.moveToFirst()) {
							counter=3;
							// A null blob makes the stream constructor throw. The inner catch logs
							// the counter and returns null.
							byte[] photoData = cur.getBlob(0);
							counter=4;
							ByteArrayInputStream photoStream = new ByteArrayInputStream(photoData);
							counter=5;
							photo = BitmapFactory.decodeStream(photoStream);
							counter=6;
							if(photo==null) AppCore.getInstance().log("EVENT, call.GetBitmapFromId contact image not found",4);
							else AppCore.getInstance().log("EVENT, call.GetBitmapFromId contact image retrieved",4);
							return photo;
						}
					}
					catch(Throwable e){
						AppCore.getInstance().log("EVENT, call GetBitmapFromId contact image not found ("+Integer.toString(counter)+")",5);
						return photo;
					}
					finally{
						// Closes the cursor on every path out of the try, including both returns.
						cur.close();
					}
				}
				return null;
			}
			else{
				counter=11;
				try{
					Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
					counter=12;
					photo = Contacts.People.loadContactPhoto(AppCore.getInstance().getContext(), contactUri, R.drawable.default_contact_img, null);
					counter=13;
					if(photo==null) AppCore.getInstance().log("EVENT, call GetBitmapFromId contact image not found",4);
					else AppCore.getInstance().log("EVENT, call.GetBitmapFromId contact image retrieved",4);
					return photo;
				}
				catch(Throwable e){
					AppCore.getInstance().log("EVENT, call GetBitmapFromId contact image not found ("+Integer.toString(counter)+")",5);
					return photo;
				}
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call GetBitmapFromId ("+Integer.toString(counter)+")",e);
		}
		return photo;
	}


	/**getContactNameFromNumber method used to match contact names
	*
	*Searches the contacts for the number; returns the number itself or an empty string when not found
	*/
	public static String getContactNameFromNumber(String number, boolean returnNumberOnNotFound){
		String result="";
		String tofrom_number="";
		Cursor cur = null;
		Cursor cur2 = null;

		try{
			boolean nameFound=false;
			// Builds three suffix forms. For "0030 123-45": the plus-free form is "0030 123-45";
			// dropping the first digit gives "030 123-45", and its leading 0 then goes, giving "30
			// 123-45"; removing separators gives "3012345". Numbers of four characters or fewer
			// keep their first digit.
			tofrom_number=number.replace("+", "").trim();
			String tofrom=tofrom_number;
			//deletefirstdigit
			if(tofrom.length()>4) tofrom=tofrom.substring(1).trim();
			if(tofrom.length()>4 && tofrom.charAt(0)=='0') tofrom=tofrom.substring(1).trim();
			String tofrom_bak=tofrom.replace("-", "").replace(" ", "").replace("(", "").replace(")", "").trim();

			if(AppCore.getSdkVersion()>=5){
				// Matches phone numbers that end in any of the three forms. The display name of
				// the first matching row is the result.
				cur=AppCore.getInstance().getContext().getContentResolver().query(contactPhonesUri, new String[] {contactDisplayNameColumn},
						contactNumberColumn+" LIKE ? OR "+contactNumberColumn+" LIKE ? OR "+contactNumberColumn+" LIKE ?",
						new String[] {"%"+tofrom_number, "%"+tofrom, "%"+tofrom_bak}, null);
				if(cur!=null && cur.moveToFirst()){
					result=cur.getString(cur.getColumnIndex(contactDisplayNameColumn));
					if(result!=null && result.length()>0) nameFound=true;
				}
				if(cur!=null) try{ cur.close(); cur=null; }catch(Throwable e){}

				// instant messaging addresses
				if(!nameFound){
					// If no phone number matched, the same three patterns are tried against IM
					// data rows in the Data table.
					cur2=AppCore.getInstance().getContext().getContentResolver().query(contactDataUri, new String[] {imDisplayNameColumn},
							imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ?",
							new String[] {"%"+tofrom_number, "%"+tofrom, "%"+tofrom_bak}, null);
					if(cur2!=null && cur2.moveToFirst()){
						result=cur2.getString(cur2.getColumnIndex(imDisplayNameColumn));
						if(result!=null && result.length()>0) nameFound=true;
					}
					if(cur2!=null) try{ cur2.close(); cur2=null; }catch(Throwable e){}
				}
			}
			else{
				// The old provider is searched for an exact match, with and without a leading "+".
				cur=AppCore.getInstance().getContext().getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[] {"display_name"},
						"number = ? OR number = ?", new String[] {tofrom_number, "+"+tofrom_number}, null);
				if(cur!=null && cur.moveToFirst()){
					result=cur.getString(cur.getColumnIndex("display_name"));
					if(result!=null && result.length()>0) nameFound=true;
				}
				if(cur!=null) try{ cur.close(); cur=null; }catch(Throwable e){}

				if(!nameFound){
					cur2=AppCore.getInstance().getContext().getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, new String[] {"display_name"},
							"data = ?", new String[] {tofrom_number}, null);
					if(cur2!=null && cur2.moveToFirst()){
						result=cur2.getString(cur2.getColumnIndex("display_name"));
						if(result!=null && result.length()>0) nameFound=true;
					}
					if(cur2!=null) try{ cur2.close(); cur2=null; }catch(Throwable e){}
				}
			}

			// When nothing is found, the caller gets either the number without "+" or an empty
			// string. A null number throws, is logged, and returns the empty default.
			if(!nameFound || result==null || result.length()<=0){
				if(returnNumberOnNotFound) result=tofrom_number;
				else result="";
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call GetContactNameFromNumber",e);
		}

		// Closes any cursor still open if an exception skipped the closes above.
		if(cur != null) try{ cur.close(); }catch(Throwable e){}
		if(cur2 != null) try{ cur2.close(); }catch(Throwable e){}

		return result;
	}


	/**getContactIdFromNumber
	 *
	 * Returns the id of the contact with the given number, or an empty string
	 */
	public static String getContactIdFromNumber(String number){
		Cursor cur=null;
		Cursor cur2=null;
		String id = "";

		try{
			boolean idFound=false;
			String tofrom_number=number.replace("+", "").trim();
			String tofrom=tofrom_number;
			//deletefirstdigit
			if(tofrom.length()>4) tofrom=tofrom.substring(1).trim();
			if(tofrom.length()>4 && tofrom.charAt(0)=='0') tofrom=tofrom.substring(1).trim();
			String tofrom_bak=tofrom.replace("-", "").replace(" ", "").replace("(", "").replace(")", "").trim();

			// Uses the same three suffix patterns as getContactNameFromNumber but returns the
			// contact id. The old provider path instead matches any number containing the
			// plus-free form.
			if(AppCore.getSdkVersion()>=5){
				cur=AppCore.getInstance().getContext().getContentResolver().query(contactPhonesUri, new String[] {contactIdColumn},
						contactNumberColumn+" LIKE ? OR "+contactNumberColumn+" LIKE ? OR "+contactNumberColumn+" LIKE ?",
						new String[] {"%"+tofrom_number, "%"+tofrom, "%"+tofrom_bak}, null);
				if(cur!=null && cur.moveToFirst()){
					id=cur.getString(cur.getColumnIndex(contactIdColumn));
					if(id!=null && id.length()>0) idFound=true;
				}
				else id = "";
				if(cur!=null) try{ cur.close(); cur=null; }catch(Throwable e){}

				// instant messaging addresses
				if(!idFound){
					cur2=AppCore.getInstance().getContext().getContentResolver().query(contactDataUri, new String[] {imContactIdColumn},
							imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ?",
							new String[] {"%"+tofrom_number, "%"+tofrom, "%"+tofrom_bak}, null);
					if(cur2!=null && cur2.moveToFirst()){
						id=cur2.getString(cur2.getColumnIndex(imContactIdColumn));
						if(id!=null && id.length()>0) idFound=true;
					}
					if(cur2!=null) try{ cur2.close(); cur2=null; }catch(Throwable e){}
				}
			}
			else{
				cur=AppCore.getInstance().getContext().getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[] {"person"},
						"number LIKE ?", new String[] {"%"+tofrom_number+"%"}, null);
				if(cur!=null && cur.moveToFirst()){
					id=cur.getString(cur.getColumnIndex("person"));
					if(id!=null && id.length()>0) idFound=true;
				}
				else id = "";
				if(cur!=null) try{ cur.close(); cur=null; }catch(Throwable e){}

				if(!idFound){
					cur2=AppCore.getInstance().getContext().getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, new String[] {"person"},
							"data LIKE ?", new String[] {"%"+tofrom_number+"%"}, null);
					if(cur2!=null && cur2.moveToFirst()){
						id=cur2.getString(cur2.getColumnIndex("person"));
						if(id!=null && id.length()>0) idFound=true;
					}
					if(cur2!=null) try{ cur2.close(); cur2=null; }catch(Throwable e){}
				}
			}

			// A missing, null or empty id always becomes an empty string, never null.
			if(!idFound || id==null || id.length()<=0){
				id="";
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call GetContactIdFromNumber",e);
		}

		if(cur != null) try{ cur.close(); }catch(Throwable e){}
		if(cur2 != null) try{ cur2.close(); }catch(Throwable e){}

		return id;
	}

//--------------------- LISTENERS ----------------------------------------------------------------------------------------------------

	/**onKeyDown
	 *
	 * back key hangs up when the hangup was already pressed, camera key is consumed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		try{
			switch (keyCode){
				// Back is always consumed, so it never leaves the screen. After a first hangup
				// press it closes the call screen through hangupSecondTime; otherwise it does
				// nothing.
				case KeyEvent.KEYCODE_BACK:
					if(hangupPressCount>0){
						hangupSecondTime();
					}
					break;
				// The camera key is consumed with no action.
				case KeyEvent.KEYCODE_CAMERA:
					break;
				default:
					return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"videocamera onKeyDown",e);
		}
		return false;
	}

	/**onPrepareOptionsMenu
	 *
	 * This method creates the menu on button press
	 * it shows ignore, forward, accept, reject for incoming
	 * shows conference, hold etc for call
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		try{
			super.onPrepareOptionsMenu(menu);
			// The menu is rebuilt from nothing each time it opens, so its items follow the current
			// call state.
			menu.clear();
			AppCore.getInstance().log(3,"EVENT, call onPrepareOptionsMenu called");
			// The first menu opening after a user interaction also stops ringing.
			if(userInteracted && PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
				userInteracted=false;
				AppCore.getInstance().log(3,"EVENT, call onPrepareOptionsMenu API_StopRing called");
				SipStackApi api = PhoneService.instance.sipStack;
				if(api.stack!=null) api.stack.stopRing();
			}
			// These numeric ids are the cases of onMenuItemSelected.
			menu.add(0 , 14 , 0 , R.string.menu_hangup).setIcon(R.drawable.icon_hangup);
			if(SipConfig.devMode){
				menu.add(0 , 13 , 0 , "DevTest").setIcon(R.drawable.icon_warning);
			}
			// "incomming" must match the type extra exactly as spelled. Before an incoming call
			// connects, the menu offers ignore, forward, accept and reject.
			if(!PhoneService.callConnected && callType.equals("incomming")){
				menu.add(0 , 11 , 0 , R.string.menu_ignore).setIcon(R.drawable.icon_ignore);
				menu.add(0 , 12 , 0 , R.string.menu_forward).setIcon(R.drawable.icon_callforward);
				menu.add(0 , 9 , 0 , R.string.menu_accept).setIcon(R.drawable.icon_callaccess);
				menu.add(0 , 10 , 0 , R.string.menu_reject).setIcon(R.drawable.icon_hangup);
			}
			if(PhoneService.callConnected){
				menu.add(0 , 2 , 0 , R.string.menu_numpad).setIcon(R.drawable.menu_icon_numpad);
				menu.add(0 , 8 , 0 , R.string.menu_chat).setIcon(R.drawable.menu_icon_chat);
				menu.add(0 , 1 , 0 , R.string.menu_transfer).setIcon(R.drawable.menu_icon_transfer);
				menu.add(0 , 4 , 0 , R.string.menu_hold).setIcon(R.drawable.menu_icon_hold);
				menu.add(0 , 3 , 0 , R.string.menu_mute).setIcon(R.drawable.menu_icon_mute);
				menu.add(0 , 5 , 0 , R.string.menu_speaker).setIcon(R.drawable.menu_icon_speaker);
				menu.add(0 , 6 , 0 , R.string.menu_bluetooth).setIcon(R.drawable.menu_icon_bluetooth);

				//if video available based on account settings
				int videoPrio = AppCore.getInstance().getVideoPriority(this);
				// The video item's label depends on videoRunning, but either label runs addVideo,
				// which toggles.
				if(videoPrio > -12){
					if(videoRunning){
						menu.add(0 , 7 , 0 , R.string.menu_stop_video).setIcon(R.drawable.menu_icon_video);
					}
					else menu.add(0 , 7 , 0 , R.string.menu_add_video).setIcon(R.drawable.menu_icon_video);
				}
				menu.add(0 , 0 , 0 , R.string.menu_conference).setIcon(R.drawable.menu_icon_conference);
			}
			return true;
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call onPrepareOptionsMenu",e);
		}
		return false;
	}


	/**onMenuItemSelected method called when an item in the options menu is selected
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		try{
			switch (item.getItemId()){
				case 0:
					startConference("");
					break;
				case 1:
					startTransfer("");
					break;
				case 2:
					showHideNumpad();
					break;
				case 3:
					toggleMute();
					break;
				case 4:
					toggleHold();
					break;
				case 5:
					toggleSpeaker();
					break;
				case 6:
					toggleBluetooth();
					break;
				case 7:
					addVideo();
					break;
				case 8:
					startChat(phoneNumber,contactName);
					break;
				case 9:
					acceptCall();
					break;
				case 10:
					rejectCall();
					break;
				case 11:
					// Ignore stops the incoming call through the stack's ignoreCall without
					// rejecting it. It sets callIgnored so onDestroy sends no hangup, puts the
					// service's call flags back to idle, and closes the screen.
					try{
						hangupRow.setVisibility(View.VISIBLE);
						incomingRow.setVisibility(View.GONE);
						callFunctionsRow.setVisibility(View.INVISIBLE);
						incomingVideoRow.setVisibility(View.GONE);
						PhoneService.callAnswered=true;
						if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
							SipStackApi api = PhoneService.instance.sipStack;
							if(api.stack!=null) api.stack.ignoreCall();
						}
						// Set to 1 so that any later hangup press counts as the second one.
						hangupPressCount=1;
						callIgnored = true;
						if(PhoneService.instance!=null){
							PhoneService.callActive=false;
							PhoneService.inCall=false;
							PhoneService.callConnected=false;
							PhoneService.instance.callInProgress=false;
							PhoneService.instance.holdReleased=true;
							PhoneService.instance.unmuted=true;
							PhoneService.instance.speakerOff=true;
							PhoneService.instance.bluetoothOff=true;
							PhoneService.bluetoothToggleTime=0L;
							PhoneService.lastCallType = "";
							PhoneService.instance.currentCallId = "";
						}
						AppCore.getInstance().log(3,"EVENT, call IgnoreCall finishing activity");
						this.finish();
					}
					catch(Throwable e){
						AppCore.getInstance().log(3,"call IgnoreCall",e);
					}
					break;
				case 12:
					forwardCall("");
					break;
				// The developer test item does nothing.
				case 13:
					break;
				case 14:
					hangupCall();
					break;
				default:
					return super.onMenuItemSelected(featureId, item);
			}
			return true;
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call onMenuItemSelected",e);
		}
		return false;
	}

	/**
	 * Called when the other side ends the call. Only the hangup row stays, video stops, and the
	 * count is set to 1 so the next hangup press or Back closes the screen.
	 */
	public final void onCallerHangup(){
		int counter=0;
		try{
			hangupRow.setVisibility(View.VISIBLE);
			counter=1;
			incomingRow.setVisibility(View.GONE);
			counter=2;
			callFunctionsRow.setVisibility(View.INVISIBLE);
			counter=3;
			incomingVideoRow.setVisibility(View.GONE);
			counter=4;

			if (videoRunning) stopVideoRecording();

			counter=5;
			hangupPressCount = 1;
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call OnCallerHangup ("+Integer.toString(counter)+")",e);
		}
	}


	/**hangupSecondTime
	*
	*hangs up the call and closes the activity
	*/
	private void hangupSecondTime(){
		try{
			// Sends a hangup before finishing, and onDestroy sends one again unless the call was
			// ignored.
			if(PhoneService.instance != null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.hangup("User Activity");
			AppCore.getInstance().log(3,"EVENT, call HangupPressedSecondTime finishing activity");
			this.finish();
			hangupPressCount = 0;
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call HangupPressed2",e);
		}
	}

	/**toggleBluetooth EnableDisableBluetooth
	*
	*switches the audio route to or from bluetooth
	*/
	public static void toggleBluetooth(){
		// Static, so it works without the call screen. The current bluetoothOff value means "turn
		// on".
		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack!=null){
				SipStackApi api = PhoneService.instance.sipStack;
				boolean enable = PhoneService.instance.bluetoothOff;
				try{
					if(api.stack!=null && api.stack.config!=null){
						api.stack.config.log(5, "EVENT,apicall API_SetBluetooth "+(enable ? "true" : "false"));
						// Turning on sets audioRoute to 8 unless it is already 10. Turning off
						// changes any route of 8 or above to 4.
						if(enable){
							if(api.stack.config.audioRoute!=10) api.stack.config.audioRoute=8;
						}
						else if(api.stack.config.audioRoute>=8){
							api.stack.config.audioRoute=4;
						}
					}
				}
				catch(Throwable e){
					AppCore.getInstance().log(2,"SIPStack API_SetBluetooth",e);
				}
				// The flag flips even when the stack or its config is missing, so it follows
				// button presses, not a confirmed route.
				PhoneService.instance.bluetoothOff = !PhoneService.instance.bluetoothOff;
				PhoneService.bluetoothToggleTime=SipConfig.now();
				// The button's look is updated only while a call screen exists.
				if(instance!=null) instance.bluetoothPressedLayout.setBackgroundColor(instance.getResources().getColor(PhoneService.instance.bluetoothOff ? R.color.transparent : R.color.btn_pressed));
				incrementCallFunctionUsage(6);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call EnableDisableBluetooth",e);
		}
	}

	/**hangupCall
	*
	*the first press hangs up the call, the second one closes the activity
	*/
	public final void hangupCall(){
		try{
			AppCore.getInstance().log(5,"EVENT, HangupCall");
			// Records the hangup time 100 ms ahead of now on the service.
			PhoneService.hangupTime=SipConfig.now()+100L;
			mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			bluetoothPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			// The call counts as inactive at once, before the stack confirms.
			PhoneService.callActive=false;
			PhoneService.callConnected=false;

			// The first press hides the function row, stops proximity blanking, sends the hangup
			// and stops video, but keeps the screen open. The second press closes it. A press
			// after a reject or a remote hangup starts at count 1 and closes at once.
			if(++hangupPressCount<2){
				if(callFunctionsRow.getVisibility()==View.VISIBLE){
					callFunctionsRow.setVisibility(View.INVISIBLE);
				}

				try{
					if(sensorManager!=null && instance!=null){
						sensorManager.unregisterListener(instance);
						this.sensorManager=null;
					}
				}
				catch(Throwable e){}

				if(PhoneService.instance != null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.hangup("User Hung Up");

				if (videoRunning) stopVideoRecording();
			}
			else hangupSecondTime();
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call HangupCall",e);
		}
	}

	/**
	 * Toggles video: stops it when running, otherwise starts the preview and asks the stack for
	 * video.
	 */
	public final void addVideo(){
		try {
			if (videoRunning) {
				videoRunning = false;
				stopVideoRecording();
			}
			else {
				startVideoPreview();
			}

			// Both directions count as a use of the video slot.
			incrementCallFunctionUsage(videoSlot);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call AddVideo",e);
		}
	}

	public final void closeCall(){
		try{
			AppCore.getInstance().log(3,"EVENT, call CloseCall finishing activity");
			finish();
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call CloseCall",e);
		}
	}

	public final void acceptCall(){
		try{
			// Marks the call answered before the UI switches to in-call rows and the most used
			// function buttons.
			PhoneService.callAnswered=true;
			hangupRow.setVisibility(View.VISIBLE);
			incomingRow.setVisibility(View.GONE);
			callFunctionsRow.setVisibility(View.VISIBLE);
			incomingVideoRow.setVisibility(View.GONE);
			applyCallFunctionButtons();
			if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
				//video
				if (PhoneService.instance.sipStack.hasVideo()) {
					AppCore.getInstance().log(5,"EVENT, video set to accept");
					if (acceptVideoCheckBox.isChecked()) {
						PhoneService.instance.sipStack.setVideoMode(2);
					}
					else {
						PhoneService.instance.sipStack.setVideoMode(0);
						isVideoCall = "false";	// answered without video: a later add re-INVITEs
					}
				}
				SipStackApi api = PhoneService.instance.sipStack;
				// The accept is sent after the video mode is set.
				if(api.stack!=null) api.stack.accept(-2);
				// the accepted video is shown and sent like an outgoing video call's
				if (acceptVideoCheckBox.isChecked() && PhoneService.instance.sipStack.hasVideo()) startVideoPreview();
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call AcceptCall",e);
		}
	}

	public final void rejectCall(){
		try{
			hangupRow.setVisibility(View.VISIBLE);
			incomingRow.setVisibility(View.GONE);
			callFunctionsRow.setVisibility(View.INVISIBLE);
			incomingVideoRow.setVisibility(View.GONE);
			PhoneService.callAnswered=true;
			if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
				SipStackApi api = PhoneService.instance.sipStack;
				if(api.stack!=null) api.stack.reject(-2);
			}
			// Set to 1 so the next hangup press or Back closes the screen.
			hangupPressCount = 1;
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call RejectCall",e);
		}
	}

	/**forwardCall
	* Called when call forward method is used
	*responsible for forwarding call to desired number by the user
	*/
	private void forwardCall(String number){
		try{
			AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.initiate_call_forward),1);
			String msgTitle=getResources().getString(R.string.call_forward_title);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Builds the forward dialog from its layout. The number field and the contact-pick
			// button are read from that layout.
			View layout=inflater.inflate(R.layout.adialog_forwardcall,(ViewGroup)this.findViewById(R.id.root_layout));
			final EditText input = (EditText)layout.findViewById(R.id.number_forwardcall);
			final ImageButton pickContactButton = (ImageButton)layout.findViewById(R.id.forwardcall_pick_contact);

			builder.setView(layout);

			// A saved last forward number is used only if it has more than one character after
			// trimming. A number passed in, such as one from a picker result, replaces it.
			String value=AppCore.getInstance().getSetting("last_forward_number");

			if(value!=null && value.trim().length()>1) input.setText(value.trim()); // set the default input

			if(number!=null && number.trim().length()>0) input.setText(number); // set from the listwindow

			builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ForwardOkListener(this,input));
			builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new ForwardCancelListener(this));
			final AlertDialog forwardDialog=builder.create();
			forwardDialog.setTitle(msgTitle);
			forwardDialog.setIcon(R.drawable.icon_callforward);
			forwardDialog.show();
			// The focus and pick listeners get the dialog they act on, which exists only after
			// create().
			input.setOnFocusChangeListener(new ForwardFocusListener(this,input,forwardDialog));
			pickContactButton.setOnClickListener(new ForwardPickContactListener(this,forwardDialog));

			// Forwarding is counted under the transfer slot.
			incrementCallFunctionUsage(transferSlot);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call ForwardCall",e);
		}
	}

	/**startTransfer
	*
	*presents a window to get number to transfer the call to
	*/
	public final void startTransfer(String number){
		try{
			AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.initiate_call_transfer),1);
			String msgTitle=getResources().getString(R.string.call_transfer_title);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout=inflater.inflate(R.layout.adialog_calltransfer,(ViewGroup)this.findViewById(R.id.root_layout));
			final EditText input = (EditText)layout.findViewById(R.id.number_calltransfer);
			Button interconnectButton = (Button)layout.findViewById(R.id.interconnect_calltransfer);
			final ImageButton pickContactButton = (ImageButton)layout.findViewById(R.id.transfer_pick_contact);

			// The interconnect option appears only with exactly two connected calls. The
			// conference dialog shows it for two or more.
			if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.getConnectedCallCount()==2) interconnectButton.setVisibility(View.VISIBLE);

			builder.setView(layout);

			String value=AppCore.getInstance().getSetting("last_transfer_number");
			if(value!=null && value.trim().length()>1) input.setText(value.trim()); // set the default input

			if(number!=null && number.trim().length()>0) input.setText(number); // set from the listwindow

			builder.setPositiveButton(getResources().getString(R.string.btn_ok), new TransferOkListener(this,input));
			builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new TransferCancelListener(this));
			final AlertDialog transferDialog=builder.create();
			transferDialog.setTitle(msgTitle);
			transferDialog.setIcon(R.drawable.btn_transfer_txt);
			transferDialog.show();
			interconnectButton.setOnClickListener(new TransferInterconnectListener(this,transferDialog));
			input.setOnFocusChangeListener(new TransferFocusListener(this,input,transferDialog));
			pickContactButton.setOnClickListener(new TransferPickContactListener(this,transferDialog));

			// Each time the dialog opens it counts as one use of the transfer slot.
			incrementCallFunctionUsage(transferSlot);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call Transfer",e);
		}
	}

	/**startConference
	*
	*presents a window to get the number to add to a conference
	*/
	public final void startConference(String number){
		try{
			AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.initiate_conference),1);
			String msgTitle=getResources().getString(R.string.conference_title);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout=inflater.inflate(R.layout.adialog_conference,(ViewGroup)this.findViewById(R.id.root_layout));
			final EditText input = (EditText)layout.findViewById(R.id.number_conference);
			Button interconnectButton = (Button)layout.findViewById(R.id.interconnect_conference);
			final ImageButton pickContactButton = (ImageButton)layout.findViewById(R.id.conference_pick_contact);

			// The interconnect option appears when two or more calls are connected.
			if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.getConnectedCallCount()>=2) interconnectButton.setVisibility(View.VISIBLE);

			builder.setView(layout);

			String value=AppCore.getInstance().getSetting("last_conference_number");
			if(value!=null && value.trim().length()>1) input.setText(value.trim()); // set the default input

			if(number!=null && number.length()>0) input.setText(number); // set from the listwindow

			builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ConferenceOkListener(this,input));
			builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new ConferenceCancelListener(this));
			final AlertDialog conferenceDialog=builder.create();
			conferenceDialog.setTitle(msgTitle);
			conferenceDialog.setIcon(R.drawable.dropdown);
			conferenceDialog.show();
			interconnectButton.setOnClickListener(new ConferenceInterconnectListener(this,conferenceDialog));
			input.setOnFocusChangeListener(new ConferenceFocusListener(this,input,conferenceDialog));
			pickContactButton.setOnClickListener(new ConferencePickContactListener(this,conferenceDialog));

			// Each time the dialog opens it counts as one use of the conference slot.
			incrementCallFunctionUsage(conferenceSlot);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call Conference",e);
		}
	}

	/**showHideNumpad shows or hides the DTMF numpad
	*/
	public final void showHideNumpad(){
		try{
			AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.send_dtmf),1);
			TableLayout numpadLayout = (TableLayout) findViewById(R.id.numpad_call);
			// The numpad and the contact details take turns in the same space. Opening the numpad
			// clears the digit display.
			if(numpadLayout.getVisibility()==View.GONE){
				contactDetailsLayout.setVisibility(View.GONE);
				numpadLayout.setVisibility(View.VISIBLE);
				dtmfDisplay.setText("");
			}
			else {
				contactDetailsLayout.setVisibility(View.VISIBLE);
				numpadLayout.setVisibility(View.GONE);
			}

			incrementCallFunctionUsage(numpadSlot);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call ShowHideNumpad",e);
		}
	}

	/**toggleMute called when the Mute button is pressed.
	*
	*Responsible for toggling the mute state of active call and its button background
	*/
	public final void toggleMute(){
		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack!=null){
				SipStackApi api = PhoneService.instance.sipStack;
				// The current unmuted value is passed as "mute now". The flag flips only when the
				// stack reports success, so a failed request keeps both the flag and the button
				// look.
				boolean unmuted = PhoneService.instance.unmuted;
				if(api.stack==null ? false : api.stack.mute(-1, unmuted, 4)){
					PhoneService.instance.unmuted=!PhoneService.instance.unmuted;
				}

				if(PhoneService.instance.unmuted){
					AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.unmuted),1);
					mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				else{
					AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.muted),1);
					mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				}

				incrementCallFunctionUsage(muteSlot);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call Mute",e);
		}
	}

	/**toggleHold called when the Hold button is pressed.
	*
	*Responsible for toggling the hold state of active call and its button background
	*/
	public final void toggleHold(){
		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack!=null){
				SipStackApi api = PhoneService.instance.sipStack;
				// Like mute: the current holdReleased value asks for hold, and the flag flips only
				// when the stack reports success.
				boolean holdReleased = PhoneService.instance.holdReleased;
				if(api.stack==null ? false : api.stack.hold(-1, holdReleased)){
					PhoneService.instance.holdReleased=!PhoneService.instance.holdReleased;
				}

				if(PhoneService.instance.holdReleased) {
					AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.hold_released),1);
					holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				else{
					AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.on_hold),1);
					holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				}

				incrementCallFunctionUsage(holdSlot);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call Hold",e);
		}
	}

	/**toggleSpeaker called when the speaker button is pressed.
	*
	*Responsible for toggling the speaker state of active call and its button background
	*/
	public final void toggleSpeaker(){
		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack!=null){
				// Unlike mute and hold, the flag flips without any success check from the stack.
				PhoneService.instance.sipStack.setSpeakerMode(PhoneService.instance.speakerOff);
				PhoneService.instance.speakerOff=!PhoneService.instance.speakerOff;

				if(PhoneService.instance.speakerOff) {
					AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.speaker_off),1);
					speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				else{
					AppCore.getInstance().log("EVENT, " + getResources().getString(R.string.speaker_on),1);
					speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				}

				incrementCallFunctionUsage(speakerSlot);
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call Speaker",e);
		}
	}

	/**startChat
	*
	*starts the Chat activity with the given party
	*/
	public final void startChat(String number, String contactName){
		try{
			AppCore.getInstance().log(4,"EVENT, call starting Chat activity");
			// Opens Chat with the other party's number and name and an empty message.
			Intent intentChat = new Intent(this, Chat.class);
			intentChat.putExtra("action","chat");
			intentChat.putExtra("tofrom",number);
			intentChat.putExtra("tofromname",contactName);
			intentChat.putExtra("message","");
			startActivity(intentChat);
			incrementCallFunctionUsage(chatSlot);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call StartChat",e);
		}
	}

	/**showToast
	* displays a toast on screen with given string
	* @param text string, message to display
	*/
	public final void showToast(String text){
		try{
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call ShowToast",e);
		}
	}

	/**displayStatus
	*
	*shows the status text with a color depending on its type and updates the encryption icons
	*
	* @param line String, the status text
	* @param linetype String, the type of the status (STATUS, EVENT, WARNING, ERROR)
	*/
	public final void displayStatus(String line, String linetype){
		try{
			// Lines containing "registered" or "authenticated", in any case, are ignored and leave
			// the status text unchanged.
			if(statusText!=null && line!=null && linetype!=null && line.toLowerCase().indexOf("registered")<0 && line.toLowerCase().indexOf("authenticated")<0){

				// The suffix is appended only to STATUS and EVENT lines.
				if(statusSuffix!=null && statusSuffix.length()>0 && (linetype.equals("STATUS") || linetype.equals("EVENT"))){
					line+=statusSuffix;
				}

				String translated;
				// For duration lines only the fixed prefix is translated, so the time keeps its
				// digits. Other lines are translated whole.
				if(line.toLowerCase().indexOf("call duration:")>=0) translated = line.replace("Call duration: ", SipConfig.getInstance().translate("Call duration: "));
				else if(line.toLowerCase().indexOf("registered. credit:")>=0) translated = line.replace("Registered. Credit: ", SipConfig.getInstance().translate("Registered. Credit: "));
				else translated = SipConfig.getInstance().translate(line);
				statusText.setText(translated);

				// The first matching rule sets the colour. "Speaking 00:12" gets the status
				// colour. Any line containing "success" is green. A STATUS or EVENT line is white,
				// or grey under a white header. A WARNING line is orange, and an ERROR line is
				// red.
				if(line.equals("Registered") || line.equals("Registered.") || line.equals("InProgress") || line.equals("Ringing") || line.equals("InCall") || line.equals("Speaking") || line.equals("MidCall") || line.indexOf("Speaking")>=0 || line.equals("Chat") || line.indexOf("Registered")>=0){
					statusText.setTextColor(getResources().getColor(R.color.text_color_status));
				}
				else if(line.toLowerCase().indexOf("success")>=0){
					statusText.setTextColor(Color.parseColor("#4EC200"));
				}
				else if(linetype.equals("STATUS") || linetype.equals("EVENT")){
					if(!(headerColor==-1)) statusText.setTextColor(Color.parseColor("#FFFFFF"));
					else statusText.setTextColor(Color.parseColor("#CCCCCC"));
				}
				else if(linetype.equals("WARNING")){
					statusText.setTextColor(Color.parseColor("#D28F00"));
				}
				else if(linetype.equals("ERROR") || line.indexOf("Register Failed")>=0 || line.indexOf("Not registered")>=0){
					statusText.setTextColor(Color.parseColor("#FF0000"));
				}

				// Level 0 or below hides both icons, level 1 shows the "probably" icon, and higher
				// levels show the full icon.
				if(encryptIcon!=null && encryptProbablyIcon!=null){
					if(PhoneService.encryptionLevel<=0){
						encryptIcon.setVisibility(View.GONE);
						encryptProbablyIcon.setVisibility(View.GONE);
					}
					else if(PhoneService.encryptionLevel==1){
						encryptIcon.setVisibility(View.GONE);
						encryptProbablyIcon.setVisibility(View.VISIBLE);
					}
					else if(PhoneService.encryptionLevel>1){
						encryptProbablyIcon.setVisibility(View.GONE);
						encryptIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call DisplayStatus",e);
		}
	}

	/**displayDuration
	*
	* Updates the duration text on GUI
	*
	* @param h hours
	* @param m minutes
	* @param inCall text shown before the duration
	*/
	public final void displayDuration(int h, int m, String inCall){
		try{
			String durationText;
			// Only minutes are padded. h=1, m=5 and "InCall" give "InCall 1:05", while h=12, m=30
			// gives "InCall 12:30".
			if(m<10) durationText = inCall+" "+Integer.toString(h)+":0"+Integer.toString(m);
			else durationText = inCall+" "+Integer.toString(h)+":"+Integer.toString(m);
			timeText.setText(durationText);
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call DisplayDuration",e);
		}
	}

	/**sendDtmf
	*
	* Sends a DTMF digit and appends it to the DTMF display
	*
	* @param digit String, the digit to send as signal
	*/
	public final void sendDtmf(String digit){
		try{
			AppCore.getInstance().log(5,"EVENT, call SendDtmf: "+digit);
			// The tone goes to the stack before the display is updated, so it is sent even if the
			// display update fails.
			if(PhoneService.instance != null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.sendDtmf(digit);

			String oldDtmf = dtmfDisplay.getText().toString();
			if(oldDtmf==null && oldDtmf.trim().length()<=0) dtmfDisplay.setText(digit);
			else dtmfDisplay.setText(oldDtmf.trim()+digit);
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call SendDtmf",e);
		}
	}

	/**startCallActivity
	*
	* method responsible for parsing out the data of the intent and starting the call
	* used by both oncreate and onNewIntent methods
	*/
	public final void startCallActivity(){
		int counter=0;
		try{
			// Extras replace the static call details. A missing key sets its field to null, and
			// the fallbacks below handle type and number.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				phoneNumber = extras.getString("number");
				callType = extras.getString("type");
				callId = extras.getString("id");
				contactName = extras.getString("name");
				initiatedFrom = extras.getString("kcinitiatedfrom");
				moreNumbers = extras.getString("morenumbers");
				isVideoCall = extras.getString("isvideocall");
			}
			counter=2;

			// Remembers the type and number on the service for later starts whose extras lack
			// them.
			if(callType!=null && callType.length()>0) PhoneService.lastCallType = callType;
			if(phoneNumber!=null && phoneNumber.length()>0) PhoneService.lastNumber = phoneNumber;
			counter=3;

			// Binds every view used by the handlers. This must happen before the listeners are set
			// below.
			acceptButton = (ImageButton) findViewById(R.id.accept);
			rejectButton = (ImageButton) findViewById(R.id.reject);
			muteLayout = (LinearLayout) findViewById(R.id.mute);
			holdLayout = (LinearLayout) findViewById(R.id.hold);
			speakerLayout = (LinearLayout) findViewById(R.id.speaker);
			bluetoothLayout = (LinearLayout) findViewById(R.id.bluetooth);
			mutePressedLayout = (LinearLayout) findViewById(R.id.mute_pressed);
			holdPressedLayout = (LinearLayout) findViewById(R.id.hold_pressed);
			speakerPressedLayout = (LinearLayout) findViewById(R.id.speaker_pressed);
			bluetoothPressedLayout = (LinearLayout) findViewById(R.id.bluetooth_pressed);
			transferButton = (ImageButton) findViewById(R.id.transfer);
			conferenceButton = (ImageButton) findViewById(R.id.conference);
			numpadButton = (ImageButton) findViewById(R.id.numpad);
			videoButton = (ImageButton) findViewById(R.id.video);
			chatButton = (ImageButton) findViewById(R.id.chat);
			hangupButton = (ImageButton) findViewById(R.id.hangup);
			hangupVideoButton = (ImageButton) findViewById(R.id.hangup_video);
			contactImage = (ImageView) findViewById(R.id.contact_image);

			videoLayout = (RelativeLayout) findViewById(R.id.video_layout);

			hangupRow = (TableRow) findViewById(R.id.hangup_layout);
			incomingRow = (TableRow) findViewById(R.id.incoming_layout);
			callFunctionsRow = (TableRow) findViewById(R.id.call_functions_layout);
			incomingVideoRow = (TableRow) findViewById(R.id.incoming_video_layout);

			acceptVideoCheckBox = (CheckBox) findViewById(R.id.accept_video);

			contactDetailsLayout = (LinearLayout) findViewById(R.id.contact_details);
			otherPartyNumberText = (TextView) findViewById(R.id.otherparty_number);
			otherPartyNameText = (TextView) findViewById(R.id.otherparty_name);
			otherPartyContactNameText = (TextView) findViewById(R.id.otherparty_name_fromcontacts);

			dtmfDisplay = (TextView) findViewById(R.id.dtmfdisplay);

			// Tiles the backgrounds of the button rows and the numpad.
			fixBackgroundRepeat(findViewById(R.id.hangup_layout));
			fixBackgroundRepeat(findViewById(R.id.call_functions_layout));
			fixBackgroundRepeat(findViewById(R.id.accept_layout));
			fixBackgroundRepeat(findViewById(R.id.reject_layout));
			fixBackgroundRepeat(findViewById(R.id.numpad_call));

			encryptIcon = (ImageView) findViewById(R.id.encrypt_icon_call);
			encryptProbablyIcon = (ImageView) findViewById(R.id.encrypt_icon_call_probably);

			// In limited mode with brand 18, transfer and conference are hidden at bind time.
			if(SipConfig.limitedMode && SipConfig.brand==18){
				transferButton.setVisibility(View.GONE);
				conferenceButton.setVisibility(View.GONE);
			}

			// Proximity blanking is set up only when the setting is 1 and uiMode is below 4.
			if(SipConfig.getInstance().proximitySetting==1 && SipConfig.getInstance().uiMode<4){
				AppCore.prepareSensors();
				try{
					try{
						sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
						if(sensorManager!=null){
							proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
							if(proximitySensor!=null){
								sensorManager.registerListener(this,proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
								if(proximitySensor.getMaximumRange() > 4.0f){
									this.proximityThreshold = 4.0f;
								}
								else{
									this.proximityThreshold = 1.0f;
								}
							}
						}
					}
					catch(Throwable e){
						AppCore.getInstance().log(4,"call create mProximity"+Integer.toString(counter),e);
						this.proximityThreshold = 1.0f;
					}

					// The threshold is set again outside the inner try, so it stays consistent
					// even if registering the listener failed.
					if(proximitySensor!=null && proximitySensor.getMaximumRange() > 4.0f){
						this.proximityThreshold = 4.0f;
					}
					else{
						this.proximityThreshold = 1.0f;
					}

					if(Build.PRODUCT.equalsIgnoreCase("SPH-M900")){
						this.proximityDisabled = true;
					}
				}
				catch(Throwable e){
					AppCore.getInstance().log(4,"call create mProximity"+Integer.toString(counter),e);
					this.proximityThreshold = 1.0f;
				}
			}

			AppCore.getInstance().log("EVENT, call created",5);
			PhoneService.callActivityVisible=true;
			callIgnored = false;
			// The views outlive a single call when onNewIntent reuses the screen, so the hangup
			// image and toggle backgrounds are reset here.
			hangupButton.setImageResource(R.drawable.btn_hangup_txt);
			mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			bluetoothPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			contactImage.setImageResource(R.drawable.default_contact_img);

			counter=1;
			hangupButton.setOnClickListener(new HangupClickListener(this));
			hangupVideoButton.setOnClickListener(new HangupVideoClickListener(this));
			counter=2;
			acceptButton.setOnClickListener(new AcceptClickListener(this));
			counter=4;
			rejectButton.setOnClickListener(new RejectClickListener(this));
			counter=5;
			muteLayout.setOnClickListener(new MuteClickListener(this));
			counter=6;
			holdLayout.setOnClickListener(new HoldClickListener(this));
			counter=7;
			speakerLayout.setOnClickListener(new SpeakerClickListener(this));
			counter=8;
			conferenceButton.setOnClickListener(new ConferenceClickListener(this));
			counter=9;
			transferButton.setOnClickListener(new TransferClickListener(this));
			counter=10;
			numpadButton.setOnClickListener(new NumpadClickListener(this));
			counter=15;
			bluetoothLayout.setOnClickListener(new BluetoothClickListener(this));
			// The video button's listener is a StopVideoClickListener.
			videoButton.setOnClickListener(new StopVideoClickListener(this));
			chatButton.setOnClickListener(new ChatClickListener(this));
			acceptVideoCheckBox.setOnClickListener(new AcceptVideoCheckListener(this));
			counter=21;
			// Falls back to the last known type and number, for example when a restart brings
			// empty extras.
			if(callType==null || callType.length()<=0) callType = PhoneService.lastCallType;
			if(phoneNumber==null || phoneNumber.length()<=0) phoneNumber = PhoneService.lastNumber;
			counter=22;

			// The number as dialled, before any speed-dial replacement.
			lastDialedNumber = phoneNumber;
			// a one or two digit number is a speed dial index
			if(SipConfig.brand==25 && (initiatedFrom==null || !initiatedFrom.equals("speeddial")) && phoneNumber.length()<=2 && AppCore.isNumeric(phoneNumber)){
				// For example, with brand 25 and number "3", if there are more than three speed
				// dials, the second item of entry 3 becomes the number to call.
				int speeddial = Integer.parseInt(phoneNumber.trim());
				if(speeddial>=0 && speeddial<AppCore.speedDials.size()){
					String newphoneNumber = (String)((List)AppCore.speedDials.get(speeddial)).get(1);
					if(newphoneNumber!=null && newphoneNumber.length()>0){
						phoneNumber = newphoneNumber;
					}
				}
			}

			counter=23;
			// An outgoing call shows the function row at once and dials, unless this start came
			// from onNewIntent for a call that already exists.
			if(callType.equals("outgoing")){
				hangupRow.setVisibility(View.VISIBLE);
				incomingRow.setVisibility(View.GONE);
				callFunctionsRow.setVisibility(View.VISIBLE);
				incomingVideoRow.setVisibility(View.GONE);

				applyCallFunctionButtons();

				if (!newIntentReceived){
					if (SipConfig.brand==28) {
						// For brand 28, "+" signs and spaces are removed before dialling.
						phoneNumber = phoneNumber.replace("+", "").trim().replace(" ", "").trim();
					}

					if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
						// With extra numbers, the main number is dialled first and then each
						// normalised extra, each as its own voice call. clearBeforeDial prepares
						// the stack before every one.
						if(moreNumbers!=null && moreNumbers.length()>0){
							if(CallInfo.clearBeforeDial) PhoneService.instance.sipStack.prepareCall("");
							hangupPressCount=0;
							PhoneService.instance.sipStack.call(phoneNumber,0);

							String[] items = moreNumbers.split(",");
							if(items!=null && items.length>0){
								for(int k=0; k<items.length; k++){
									items[k] = AppCore.normalizeNumber(items[k]);
									if(CallInfo.clearBeforeDial) PhoneService.instance.sipStack.prepareCall("");
									PhoneService.instance.sipStack.call(items[k],0);
								}
							}
						}
						else{
							if(CallInfo.clearBeforeDial) PhoneService.instance.sipStack.prepareCall("");
							hangupPressCount=0;
							// An outgoing video call dials with mode 1 and starts the camera
							// preview right away.
							if(isVideoCall!=null && isVideoCall.equals("true")){
								AppCore.getInstance().log(5,"EVENT, video start video call");
								PhoneService.instance.sipStack.call(phoneNumber,1);
								startVideoPreview();
							}
							else{
								AppCore.getInstance().log(5,"EVENT, start normal voice call");
								PhoneService.instance.sipStack.call(phoneNumber,0);
							}
						}
					}
				}
				// Cleared here so that the next fresh start dials again.
				newIntentReceived = false;
				// A CallNotifyTask runs two seconds later.
				new Handler().postDelayed(new CallNotifyTask(this),2000L);
			}
			else if(callType.equals("incomming")){
				hangupRow.setVisibility(View.INVISIBLE);
				incomingRow.setVisibility(View.VISIBLE);
				callFunctionsRow.setVisibility(View.GONE);
				if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.hasVideo()){
					AppCore.getInstance().log(5,"EVENT, video offer video ack choice");
					incomingVideoRow.setVisibility(View.VISIBLE);
					String accept_video = AppCore.getInstance().getSetting("video_accept_checkbox");
					if(accept_video!=null && accept_video.equals("true")){
						acceptVideoCheckBox.setChecked(true);
					}
					else{
						acceptVideoCheckBox.setChecked(false);
					}
				}
				else{
					incomingVideoRow.setVisibility(View.GONE);
				}
			}
			else{
				// Any other or missing type closes the screen.
				AppCore.getInstance().log(3,"EVENT, call finishing activity due to undefined call type(incoming/outgoing)");
				this.finish();
			}

			// Each start makes a new lookup task and replaces the static reference. onDestroy
			// detaches and cancels whichever task is current at that time.
			contactLookupTask = new ContactDetailsTask();
			contactLookupTask.call=this;
			contactLookupTask.execute(new Context[]{this});
		}
		catch(Throwable e){
			AppCore.getInstance().log(3,"call StartCallActivity "+Integer.toString(counter),e);
		}
	}

	@Override
	public void onNewIntent(Intent newIntent){
		try{
			super.onNewIntent(newIntent);

			AppCore.getInstance().log(5,"EVENT, call onNewIntent() called");

			// The new intent replaces the old one, so startCallActivity reads the same extras
			// again. Null extras throw, are logged, and the call start is skipped.
			setIntent(newIntent);
			Bundle extras = getIntent().getExtras();
			phoneNumber = extras.getString("number");
			callType = extras.getString("type");
			callId = extras.getString("id");
			contactName = extras.getString("name");
			moreNumbers = extras.getString("morenumbers");
			isVideoCall = extras.getString("isvideocall");

			// Tells startCallActivity that this call already exists, so it does not dial again.
			newIntentReceived = true;

			if(callType!=null && callType.length()>0) PhoneService.lastCallType = callType;
			if(phoneNumber!=null && phoneNumber.length()>0) PhoneService.lastNumber = phoneNumber;
			startCallActivity();
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onNewIntent",e);
		}
	}

//--------------------- VIDEO ---------------------------------------------------------------------------------------------------------

	public final void startVideoPlayback(){
		try {
			AppCore.getInstance().log(5,"EVENT, video VideoStartPlayback");

			// Switches from local preview to playing the remote stream. A URI shorter than four
			// characters returns without playing, and videoRunning stays true.
			videoRunning = true;
			previewMode = false;

			String url = "";
			if (PhoneService.instance != null && PhoneService.instance.sipStack!=null) {
				url = PhoneService.instance.sipStack.getVideoUri();
			}

			if (url == null || url.length()<=3) {
				return;
			}

			if (PhoneService.instance != null && PhoneService.instance.sipStack!=null) {
				this.videoView.setVideoURI(Uri.parse(PhoneService.instance.sipStack.getVideoUri()));
			}

			this.mediaController = new MediaController(this);
			this.videoView.setMediaController(mediaController);
			// Playback errors go to the MediaPlayer onError below, which logs them and reports
			// them as handled.
			this.videoView.setOnErrorListener(this);
			this.videoView.requestFocus();
			this.videoView.start();
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera VideoStartRec",e);
		}
	}

	private boolean initializeVideo(){
		try {
			AppCore.getInstance().log("EVENT, videocamera initializeVideo",5);

			if (this.surfaceHolder == null) {
				AppCore.getInstance().log("WARNING, videocamera initializeVideo SurfaceHolder is null",5);
				return false;
			}

			// Set before configuring, so a later surfaceChanged does not start a second setup. It
			// stays true if prepare or start fails below.
			recorderPrepared = true;

			if (this.mediaRecorder == null) {
				this.mediaRecorder = new MediaRecorder();
			}
			else {
				this.mediaRecorder.reset();
			}

			// Any camera from an earlier setup is released before a new one is opened. On SDK 8
			// and above it is reconnected first through CameraHelper.
			if (this.camera!=null) {
				if (AppCore.getSdkVersion()>=8) {
					CameraHelper.reconnectCamera(this.camera);
				}
				this.camera.release();
				this.camera = null;
			}

			// A camera is attached only when useCamera is set and the SDK is 5 or higher.
			// Otherwise the recorder takes the camera source without one.
			if (this.useCamera && AppCore.getSdkVersion()>=5) {
				if (this.hasHtcFrontCamera) {
					try {
						// The vendor front-camera class is called through reflection, since it is
						// absent on most devices. A failure leaves camera null, and the unlock
						// below then throws into the outer catch.
						this.camera = (Camera)Class.forName("android.hardware.HtcFrontFacingCamera").getDeclaredMethod("getCamera", (Class[])null).invoke(null, (Object[])null);
					}
					catch (Throwable e) {
						AppCore.getInstance().log(3,"ERROR, videocamera initializeVideo use camera",e);
					}
				}
				else {
					this.camera = Camera.open();

					Camera.Parameters camParams = this.camera.getParameters();
					camParams.set("camera-id", 2);
					this.camera.setParameters(camParams);
				}

				// Unlocking lets MediaRecorder use the camera, as setCamera needs.
				if (AppCore.getSdkVersion()>4) {
					this.camera.unlock();
				}

				this.mediaRecorder.setCamera(this.camera);
				// Tapping the preview goes to onClick, which toggles the camera.
				this.videoPreview.setOnClickListener(this);
			}

			// Long clicks on the preview are consumed with no action.
			this.videoPreview.setOnLongClickListener(this);
			this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			SipStackApi api = PhoneService.instance.sipStack;
			// The stack's video format chooses the container: MPEG-4 for "MPEG", and 3GPP
			// otherwise or without a stack.
			if ((api.stack == null ? "" : api.stack.getVideoFormat()).equals("MPEG")) {
				this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			}
			else {
				this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			}

			// Without a camera (the preview was tapped off) the recorder takes the default size.
			Camera.Parameters cp = this.camera == null ? null : this.camera.getParameters();
			int width;
			int height;
			//adjust to supported Video size
			if (AppCore.getSdkVersion()>=5 && cp != null) {
				// The frame rate comes from the video_fps setting when it is above 2, and is 22
				// otherwise, including a missing or non-numeric setting. The closest supported
				// rate is used only if it is positive.
				List<Integer> supportedFrameRatesList = cp.getSupportedPreviewFrameRates();
				int rate = 0;
				try {
					rate = Integer.parseInt(AppCore.getInstance().getSetting("video_fps"));
				}
				catch (Throwable e) {}

				int frameRate;
				if (rate>2) {
					frameRate = AppCore.getClosestFrameRate(supportedFrameRatesList,rate);
				}
				else {
					frameRate = AppCore.getClosestFrameRate(supportedFrameRatesList,22);
				}
				if (frameRate>0) {
					this.mediaRecorder.setVideoFrameRate(frameRate);
				}

				List<Camera.Size> supportedPictureSizes;
				// Below SDK 11 preview sizes stand in for video sizes. A null list, which
				// getSupportedVideoSizes can return, falls back to the default size.
				if(AppCore.getSdkVersion() < 11){
					supportedPictureSizes = cp.getSupportedPreviewSizes();
				}
				else{
					supportedPictureSizes = cp.getSupportedVideoSizes();
				}

				videoPayloadType = PhoneService.instance.sipStack.getVideoPayloadType();
				videoQualityLevel = PhoneService.instance.sipStack.getConnectionState();

				int desiredWidth;
				// Maps the connection state to a preferred width. For example, state 8 gives 640,
				// and unknown states give 352.
				switch (videoQualityLevel) {
					case 0: desiredWidth = 352; break;
					case 4: desiredWidth = 176; break;
					case 6: desiredWidth = 352; break;
					case 8: desiredWidth = 640; break;
					case 10: desiredWidth = 900; break;
					case 15: desiredWidth = 1600; break;
					default: desiredWidth = 352; break;
				}

				if (supportedPictureSizes!=null) {
					int bestIndex = -1;
					// Searches from the end, so when several sizes share the exact width, the one
					// with the highest index is used.
					for (int i=supportedPictureSizes.size()-1; i>=0; i--) {
						if (supportedPictureSizes.get(i).width==desiredWidth) {
							bestIndex = i;
							break;
						}
					}
					// no exact match: take the size with the closest width
					if (bestIndex<0) {
						int minDelta = Integer.MAX_VALUE;
						for (int i=supportedPictureSizes.size()-1; i>=0; i--) {
							int delta = Math.abs(supportedPictureSizes.get(i).width-desiredWidth);
							if (delta<minDelta) {
								bestIndex = i;
								minDelta = delta;
							}
						}
					}

					if (bestIndex>=0 && bestIndex<supportedPictureSizes.size()) {
						width = supportedPictureSizes.get(bestIndex).width;
						height = supportedPictureSizes.get(bestIndex).height;
					}
					else {
						width = defaultVideoWidth;
						height = defaultVideoHeight;
					}
				}
				else {
					width = defaultVideoWidth;
					height = defaultVideoHeight;
				}
			}
			else {
				width = defaultVideoWidth;
				height = defaultVideoHeight;
			}

			this.mediaRecorder.setVideoSize(width,height);

			SipStackApi codecApi = PhoneService.instance.sipStack;
			if ((codecApi.stack == null ? "" : codecApi.stack.getVideoCodec()).equals("H264")) {
				this.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			}
			else {
				this.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
			}

			// the encoded video is written into the local socket
			this.mediaRecorder.setOutputFile(this.localSocket.getFileDescriptor());
			// The preview is drawn on the surface held from the surface callbacks.
			this.mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

			// A failed prepare or start releases the recorder and camera and returns false.
			try {
				this.mediaRecorder.prepare();
				this.mediaRecorder.setOnErrorListener(this);
				this.mediaRecorder.start();
			}
			catch (Throwable e) {
				AppCore.getInstance().log(3,"ERROR, videocamera initializeVideo exception 2",e);
				releaseMediaRecorder();
				return false;
			}
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera initializeVideo",e);
		}

		// Also reached after the outer catch logs an error. False comes back only when there is no
		// surface or prepare or start failed.
		return true;
	}

	private void releaseMediaRecorder(){
		try {
			AppCore.getInstance().log("EVENT, videocamera Releasing media recorder.",5);

			// The recorder is reset before the camera is released, and then the recorder itself is
			// released. A camera is released here only when a recorder exists.
			if (mediaRecorder != null) {
				mediaRecorder.reset();
				if (this.camera!=null) {
					if (AppCore.getSdkVersion()>=8) {
						CameraHelper.reconnectCamera(this.camera);
					}
					this.camera.release();
					this.camera = null;
				}
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera releaseMediaRecorder",e);
		}
	}

	@Override
	public void onClick(View v){
		try {
			// Each tap flips between recording with and without the camera, rebuilding the
			// recorder each time.
			this.useCamera = !this.useCamera;
			initializeVideo();
			this.videoSwitched = true;
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera onClick",e);
		}
	}

	private void startVideoPreview() {
		try {
			AppCore.getInstance().log(5,"EVENT, video VideoStartPreview");

			// Marks video as running in preview mode and turns the speaker on for the video call.
			videoRunning = true;
			previewMode = true;

			if (PhoneService.instance != null && PhoneService.instance.sipStack!=null) {
				PhoneService.instance.sipStack.setSpeakerMode(true);
				// Calls that already carry video, such as an outgoing video call or an incoming
				// one accepted with video, skip asking the stack to add it.
				if(isVideoCall==null || !isVideoCall.equals("true")){
					SipStackApi api = PhoneService.instance.sipStack;
					if(api.stack!=null) api.stack.addVideo(-1,1);
				}
			}

			try {
				AppCore.getInstance().log("EVENT, videocamera onCreate",5);
				this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				try {
					Window window = getWindow();
					// Keeps the screen on while video is shown, whatever uiMode chose in onCreate.
					if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
						window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				catch (Throwable e) {
					AppCore.getInstance().log(2,"videocamera setScreenOnFlag",e);
				}

				contactDetailsLayout.setVisibility(View.GONE);
				this.videoLayout.setVisibility(View.VISIBLE);

				this.videoPreview = (VideoPreview) findViewById(R.id.camera_preview);
				this.videoPreview.init();
				SurfaceHolder holder = this.videoPreview.getHolder();
				holder.addCallback(this);
				// PUSH_BUFFERS is the surface type needed for camera preview on older platforms.
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

				this.recordingTimeText = (TextView)this.findViewById(R.id.recording_time);
				this.fpsText = (TextView)this.findViewById(R.id.fps);
				this.videoView = (VideoView)this.findViewById(R.id.video_frame);

				callStartTime = SipConfig.now();

				videoLayout.setOnClickListener(new VideoOnClickListener(this));
			}
			catch (Throwable e) {
				AppCore.getInstance().log(2,"videocamera onCreate",e);
			}

			try {
				AppCore.getInstance().log("EVENT, videocamera onResume",5);
				if (!videoDisabled) {
					// the recorder writes into a local socket pair
					clientSocket = new LocalSocket();
					try {
						// The server socket listens under a fixed name, the client connects, and
						// accept returns the peer. Both ends get 500000-byte buffers. Any failure
						// returns early, which also skips the recording-time text and the update
						// message below.
						localServerSocket = new LocalServerSocket("Mizudroid");
						clientSocket.connect(new LocalSocketAddress("Mizudroid"));
						clientSocket.setReceiveBufferSize(500000);
						clientSocket.setSendBufferSize(500000);
						localSocket = localServerSocket.accept();
						localSocket.setReceiveBufferSize(500000);
						localSocket.setSendBufferSize(500000);
					}
					catch (Throwable e) {
						AppCore.getInstance().log(2,"ERROR, videocamera onResume",e);
						return;
					}

					try {
						// Probes for the vendor front-camera class by name. initializeVideo reads
						// the result.
						Class.forName("android.hardware.HtcFrontFacingCamera");
						hasHtcFrontCamera = true;
					}
					catch (Throwable e) {
						hasHtcFrontCamera = false;
					}

					videoPreview.setVisibility(View.VISIBLE);
					// If the surface is not ready yet, initializeVideo returns false before
					// setting recorderPrepared, and surfaceChanged starts the recorder later.
					if (!recorderPrepared) {
						initializeVideo();
					}

					try {
						AppCore.getInstance().log("EVENT, videocamera startVideoRecording",5);
						videoRecordThread = new VideoRecordThread(this);
						videoRecordThread.start();
					}
					catch (Throwable e) {
						AppCore.getInstance().log(2,"videocamera startVideoRecording",e);
					}
				}
				recordingTimeText.setText("");
				recordingTimeText.setVisibility(View.VISIBLE);
				// Removing first leaves exactly one update message queued.
				uiHandler.removeMessages(videoUpdateMessage);
				uiHandler.sendEmptyMessage(videoUpdateMessage);
			}
			catch (Throwable e) {
				AppCore.getInstance().log(2,"videocamera onResume",e);
			}
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera VideoStartPreview",e);
		}
	}

	private void stopVideoRecording() {
		try {
			AppCore.getInstance().log("EVENT, videocamera onPause",5);
			if (recorderPrepared || videoRecordThread!=null) {	// also when stopped before the surface came
				try {
					AppCore.getInstance().log("EVENT, videocamera stopVideoRecording",5);
					if(recorderPrepared || mediaRecorder!=null || videoRecordThread!=null){
						// Interrupts the record thread and asks the stack to remove video from the
						// call before stopping the recorder.
						if (this.videoRecordThread!=null) this.videoRecordThread.interrupt();
						if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null){
							SipStackApi api = PhoneService.instance.sipStack;
							if(api.stack!=null) api.stack.removeVideo(-1);
						}
						isVideoCall = "false";	// the call has no video now: a later add re-INVITEs
						videoRunning = false;
						if (recorderPrepared && this.mediaRecorder!=null) {
							try {
								// Listeners are cleared before stop, so errors during stop do not
								// call back into this activity.
								mediaRecorder.setOnErrorListener(null);
								mediaRecorder.setOnInfoListener(null);
								// stop can throw, for example when nothing was recorded. That is
								// logged, and the release below still runs.
								mediaRecorder.stop();
							}
							catch (Throwable e) {
								AppCore.getInstance().log(3,"ERROR, videocamera stopVideoRecording stop failed: ",e);
							}
							recorderPrepared = false;
						}

						// Releases the recorder and camera even when the recorder was never
						// prepared.
						releaseMediaRecorder();
					}
				}
				catch (Throwable e) {
					AppCore.getInstance().log(2,"videocamera stopVideoRecording",e);
				}

				try {
					// All three ends of the socket pair are closed, which ends the stream to the
					// record thread.
					if(this.localServerSocket!=null) this.localServerSocket.close();
					if(this.clientSocket!=null) this.clientSocket.close();
					if(this.localSocket!=null) this.localSocket.close();
				}
				catch (Throwable e) {
					AppCore.getInstance().log(2,"ERROR, videocamera onPause",e);
				}
			}

			// The layout and speaker are always restored, even when no recorder or thread was set
			// up.
			this.videoLayout.setVisibility(View.GONE);
			contactDetailsLayout.setVisibility(View.VISIBLE);
			uiHandler.removeMessages(videoUpdateMessage);	// the video time stops with the video
			if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.setSpeakerMode(false);
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera onPause",e);
		}
	}

	public final void stopVideo() {
		try {
			AppCore.getInstance().log(5,"EVENT, video VideoStop");
			// Marks video stopped and returns to preview mode before tearing down the recorder and
			// sockets.
			videoRunning = false;
			previewMode = true;

			stopVideoRecording();
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera VideoStop",e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (holder==null) {
				Log.e("Test","surfaceCreated NULL");
			}
			// initializeVideo needs this holder. A null holder is logged and stored as is.
			this.surfaceHolder = holder;
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera surfaceCreated",e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		try {
			// Starts the recorder once, on the first surface change, unless video is disabled.
			if (!this.videoDisabled && !recorderPrepared) {
				if (holder==null) {
					Log.e("Test","surfaceChanged NULL");
				}
				initializeVideo();
			}
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera surfaceChanged",e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		try {
			// Cleared so that initializeVideo refuses to run without a live surface.
			this.surfaceHolder = null;
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera surfaceDestroyed",e);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppCore.getInstance().log(5,"WARNING, media player error "+SipConfig.toText(what)+" "+SipConfig.toText(extra));
		// Returning true marks the error as handled, so no completion callback follows.
		return true;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			AppCore.getInstance().log("ERROR, videocamera onError "+SipConfig.toText(what)+" "+SipConfig.toText(extra),5);
		}
		catch (Throwable e) {
			AppCore.getInstance().log(2,"videocamera MediaRecorder onError",e);
		}
	}

	@Override
	public boolean onLongClick(View v){
		// Consumes long presses on the preview so they do nothing else.
		return true;
	}

//--------------------- INTERFACE HANDLERS ---------------------------------------------------------------------------------------
	/**
	 * implementation of SensorEventListener
	 * Blanks the screen while the proximity sensor is covered during a call
	 * @param event, type and value of the listener event
	 */
	@Override
	public void onSensorChanged(SensorEvent event){
		try{
			// Acts only while a call is in progress, with proximity enabled and uiMode 3 or below,
			// and until the uncovered counter passes 35.
			if(SipConfig.getInstance().uiMode<=3 && SipConfig.getInstance().proximitySetting==1 && PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.isInCall()>0 && this.proximityCounter<=35){
				if(this.mainScroll==null){
					this.mainScroll = (ScrollView)this.findViewById(R.id.call_main);
				}
				float value = event.values[0];
				// A covered sensor hides the layout, goes fullscreen, ignores cheek presses and
				// dims the screen to 0.1.
				if(value < this.proximityThreshold){
					AppCore.getInstance().log(5,"EVENT,proximity off; value: "+String.valueOf(event.values[0]));
					this.mainScroll.setVisibility(View.INVISIBLE);

					try{
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						this.getWindow().setAttributes(attrs);
						this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
					}
					catch(Throwable e){
						AppCore.getInstance().log(2,"call HideStatusBar",e);
					}
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// A value above 99 means nothing is saved yet, so only the first covered
					// reading stores the brightness to restore. For example, a default -1 is
					// stored, and later uncovering restores system control.
					if(savedBrightness>99.0f){
						getWindow().setAttributes(lp);
						savedBrightness=lp.screenBrightness;
					}
					lp.screenBrightness = 0.1f;
					getWindow().setAttributes(lp);
					SipConfig.getInstance().setProximityState(1);//1...hide 2..show
				}
				else{
					// After the 31st uncovered reading the counter becomes 40, and the guard above
					// then stops proximity handling.
					++this.proximityCounter;
					if(this.proximityCounter>30){
						this.proximityCounter=40;
					}
					AppCore.getInstance().log(5,"EVENT,proximity on; value: "+String.valueOf(event.values[0]));
					this.mainScroll.setVisibility(View.VISIBLE);

					try{
						AppCore.getInstance().log(5,"EVENT, call ShowStatusBar");
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().setAttributes(attrs);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
					}
					catch(Throwable e){
						AppCore.getInstance().log(2,"call ShowStatusBar",e);
					}

					// Restores the saved brightness, or system control when the saved value is
					// outside (0, 1], and marks nothing saved.
					if(savedBrightness<99.0f){
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						if(savedBrightness>0.0f && savedBrightness<=1.0f){
							lp.screenBrightness = savedBrightness;
						}
						else{
							lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						}
						getWindow().setAttributes(lp);
						savedBrightness=100.0f;
					}
					SipConfig.getInstance().setProximityState(2);//1...hide 2..show
				}
			}
		}
		catch(Throwable e){
			AppCore.getInstance().log(2,"call onSensorChanged",e);
		}
	}

	/**
	 * Required by SensorEventListener; accuracy changes are not acted on.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){}
}
