/*
 * Dialer screen activity for a SIP softphone. A keypad writes into an EditText, and the call
 * button sends the number to the in-app call screen, a callback request or the native dialer,
 * chosen from CallInfo.callMode, the callback URL and the access number; the chat button sends it
 * to chat or SMS. onCreate checks credentials and, for some brands, starts provisioning, DID
 * loading or SIM registration before setupViews wires the widgets. Each onResume rebuilds the
 * recents list by scoring PhoneService.callLog entries, and shows that list in place of the
 * dialpad rows when it is non-empty. State is shared through static fields of AppCore,
 * PhoneService, CallInfo and SipConfig, and the listener classes get this activity so they can
 * call back into its public methods.
 */
package com.talravik.globaltalk.GUI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.lanmelio.mizudroid.sipstack.SipConfig;

public class Phone extends Activity
{
	/**
	 * Set at the start of onCreate and cleared as the last step of onDestroy, so it is null once
	 * the screen has been destroyed.
	 */
	public static Phone instance = null;
    public EditText numberField;
    public ArrayAdapter adapter = null;
	public int mode = 0;
	public float scale = 0;
	public boolean paused = false;
	public String chatAction = "";
 	public static List accountList = new ArrayList();
 	/**
 	 * Copied from CallInfo.username in onCreate just before setupViews runs; the early-return and
 	 * brand 25 paths never set it.
 	 */
 	public static String accountUser = "";

 	//recents sorting points
	final int newRecentBonus = 1200;
	/**
	 * Scoring used by populateRecents for each kept log entry. The first row created gets
	 * newRecentBonus, the entry's age picks one time bonus, presence "3" adds presenceBonus, and
	 * notDefaultPenalty is subtracted when field 3 of the entry is not "1".
	 */
	final int presenceBonus = 100;
	final int lastHourBonus = 70;
	final int lastFiveHoursBonus = 50;
	final int lastDayBonus = 40;
	final int lastWeekBonus = 30;
	final int lastMonthBonus = 20;
	final int lastThreeMonthsBonus = 10;
	final int olderBonus = 3;
	final int notDefaultPenalty = 10;
   	final int maxDidRetries = 5;
   	/**
   	 * populateRecents sorts and truncates to this many rows only when more distinct numbers were
   	 * collected.
   	 */
   	final int maxRecents = 10;
 	
 	//gestisce il doppio click
	long lastRecentClickTime = 0;
	
	//calling//callback
	long lastCallClickTime = 0;
	/**
	 * Reset to false in callAccessNumber right before CallAccessSpinnerListener is attached, so
	 * each access-number dialog starts with it cleared.
	 */
	boolean callAccessPending = false;
	/**
	 * Holds the "call_access" setting read by callAccessNumber; a non-empty value is dialled
	 * natively without showing the picker.
	 */
	String callAccess = "";
	
	/**
	 * Row positions in this list are read as indexes into PhoneService.recents by both click
	 * handlers.
	 */
	ListView recentsList = null;
	
	//dialpad
    ImageButton button0 = null;
    /**
     * Keypad keys looked up in setupViews. All twelve get touch listeners, only 0–9 get long-click
     * listeners, and in focus mode each also gets a spacer background and a focus listener.
     */
    ImageButton button1 = null;
    ImageButton button2 = null;
    ImageButton button3 = null;
    ImageButton button4 = null;
    ImageButton button5 = null;
    ImageButton button6 = null;
    ImageButton button7 = null;
    ImageButton button8 = null;
    ImageButton button9 = null;
    ImageButton buttonStar = null;
    ImageButton buttonHash = null;
    
	/**
	 * Becomes true only for brand 39 in setupViews, and that happens before the focus-listener
	 * block there that reads it.
	 */
	boolean focusMode = false;
	boolean key0State=false, key1State=false, key2State=false, key3State=false, key4State=false, key5State=false, key6State=false, key7State=false, key8State=false, key9State=false, keyStarState=false, keyHashState=false;

    /**
     * Same button as button11 in setupViews; brand 39 gives it the rounded call selector
     * background.
     */
    ImageButton callButton = null;
    TableRow dialpadRow1 = null;
    TableRow dialpadRow2 = null;
    TableRow dialpadRow3 = null;
    TableRow dialpadRow4 = null;
    /**
     * Shown in place of the four dialpad rows whenever populateRecents ends with at least one
     * recent.
     */
    TableRow recentsRow = null;
    ImageView presenceIcon = null;
    
    View mainView = null;
    /**
     * DID picker container, made visible together with didSeparator only for brand 39.
     */
    LinearLayout didView = null;
    Spinner didSpinner = null;
    TableRow didSeparator = null;
    
    /**
     * Fetched in setupViews; putNumber vibrates it for 50 ms on every key, so key handling depends
     * on setupViews having run.
     */
    Vibrator vibrator = null;
       
	/**
	 * Created on first use in onCreate for brand 39, only to post vrAuthTask.
	 */
	Handler handler = null;
	int counter = 0;
	
    /**
     * VrAuthRunnable bound to this activity; onCreate posts it 60 ms later for brand 39.
     */
    private Runnable vrAuthTask = new VrAuthRunnable(this);
    
    /**
     * populateDidList sets this to false before attaching DidSelectedListener, which gets this
     * activity.
     */
    boolean suppressSelection = false;
    
	/**
	 * Marks DID entry p with the used flag and tells the DID service about it. Field 3 of the
	 * entry takes the flag, field 1 (did_id) goes into the request, and field 4 (the DID text) is
	 * saved as "displayname". With an empty or null didList nothing happens; an out-of-range p
	 * throws inside the try and is only logged.
	 */
	public static void setUsedDid(int p,String used)
	{
		try
		{
	 		if (AppCore.didList!=null && AppCore.didList.size()>0)
	    	{
				((List)AppCore.didList.get(p)).set(3,used);
				// The bracketed tokens are passed unchanged to sendRequest, together with the
				// "vr_setuseddid" tag.
				String url = "http://api.did-service.example/api/use_did?apikey=[MD5AUTH]&username=[USERNAME]&voipring_did_id=" + (String)((List)AppCore.didList.get(p)).get(1) + "&used="+used;
				AppCore.getInstance().sendRequest(url, "", "", "", "","vr_setuseddid");
				AppCore.getInstance().setSetting("displayname",(String)((List)AppCore.didList.get(p)).get(4));
				
	    	}
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone VR_SetUsedDid",e);}
		
		
	}
    
    /**
     * Picks chat or SMS and opens the chat screen. Customized builds with a non-empty smsUrl
     * follow CallInfo.messagingMode: "1" always SMS, "2" always chat, "0" decided from the number.
     * Any other mode value opens nothing. Every other build, and an empty smsUrl, goes straight to
     * chat.
     */
    private void startChat(String phone,String text)
	{
    	try
    	{
        	// Normalized once up front, so every branch, the dialog listeners and the intent
        	// extras get the same form.
        	phone = AppCore.normalizeNumber(phone);
        	if (SipConfig.customized)
        	{
        		if (CallInfo.smsUrl!=null && CallInfo.smsUrl.length()>0)
        		{
	        		if (CallInfo.messagingMode.equals("1"))
					{
	        			//sms 
	        			chatAction = "sms";
	        			// chatAction must be set before startChatActivity, which passes it on as
	        			// the "action" extra.
	        			startChatActivity(phone,text);
					}
					else if (CallInfo.messagingMode.equals("2"))
					{
						//chat
						chatAction = "chat";
	        			startChatActivity(phone,text);
					}
					else if (CallInfo.messagingMode.equals("0"))
					{
						//all
						String tmpPhone = "";
						// Drops everything up to and including the first "+" before the test. "+39
						// 06 1234" becomes "39 06 1234", which matches 6–20 digits or spaces and
						// so shows the choice dialog; "alice" fails the pattern and opens chat
						// directly.
						if (phone.indexOf("+")>=0)
						{
							tmpPhone = phone.substring(phone.indexOf("+") + 1,phone.length());
						}
						else
						{
							tmpPhone = phone;
						}
						if (!tmpPhone.matches("^[0-9 ]{6,20}$"))
						{
							//not a phone number, only chat
							chatAction = "chat";
		        			startChatActivity(phone,text);
						}
						else
						{
							//is a phone number, ask the user if he wants to chat or SMS
							try
				        	{
								// The dialog is shown first and then both buttons get listeners
								// that hold the dialog, the number and the text.
								String dialogTitle = getResources().getString(R.string.chat_sms_title);
								AlertDialog.Builder builder = new AlertDialog.Builder(this);                        		
					        	LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    	    View textEntryView = factory.inflate(R.layout.adialog_chat_sms, (ViewGroup)findViewById(R.id.root_layout));
					    	    Button chatBtn = (Button) textEntryView.findViewById(R.id.btn_chat);
					    	    Button smsBtn = (Button) textEntryView.findViewById(R.id.btn_sms);
					    	    builder.setView(textEntryView);
					    	    AlertDialog alertDialog = builder.create();
			        	        alertDialog.setTitle(dialogTitle);
			        	        alertDialog.setIcon(R.drawable.dropdown);
		        	        	alertDialog.show();
		        	        	chatBtn.setOnClickListener(new ChooseChatListener(this, phone, text, alertDialog));
		        	        	smsBtn.setOnClickListener(new ChooseSmsListener(this, phone, text, alertDialog));
	        	        	} catch (Throwable e) {AppCore.getInstance().log(2,"phone ChooseChatOrSms",e);}
						}
					}
        		}
        		else
        		{
        			//start chat by default
 					chatAction = "chat";
        			startChatActivity(phone,text);
        		}
 			}
        	else
        	{
        		//start chat by default
  				chatAction = "chat";
	 			startChatActivity(phone,text);			
        	}
    	} catch (Throwable e) {AppCore.getInstance().log(2,"phone StartChat",e);}
	}
    
	/**
	 * Looks up an R.array field by name through reflection. type is 1 while the field lookup runs
	 * and 2 once it is found, so the logged number shows which step failed. On any failure the
	 * method returns 0, which callers pass straight on to getStringArray.
	 */
	private static int getResArrayId(String name)
	{
		int type = 1;
		int arrayId = 0;
		try
		{
			Field field = R.array.class.getField(name);
			type = 2;
			arrayId = field.getInt(null);
		} catch (Throwable e) {AppCore.getInstance().log(3,"phone getResArrayId (" + Integer.toString(type) + ")",e);}
		return arrayId;
	}
	
	/**
	 * Starts a fresh ReconnectTask on every call; nothing here checks for one that is already
	 * running.
	 */
	public static void reconnect()
	{
		
		try
		{
    		ReconnectTask recon = new ReconnectTask();
    		recon.execute();
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone ReConnect",e);}
	}

		
	/**
	 * Rebuilds AppCore.didList from the "vr_dids" setting in the format applyVrAuth writes:
	 * ";"-separated entries, each with five comma-separated fields id,did_id,active,used,did.
	 * "7,42,1,0,+155;8,43,1,1,+166;" gives two five-item lists. The list is cleared only when the
	 * setting is at least 5 characters long, so a missing or shorter value keeps the previous
	 * list.
	 */
	private static void loadDidsFromSettings()
	{
		try
		{
	 	 	String s = AppCore.getInstance().getSetting("vr_dids");
			if (s!=null && s.length()>=5)
			{
				String dids [] = s.split(";");
				if (dids!=null && dids.length>0)
				{
					AppCore.didList.clear();
					
					for (int i=0; i<dids.length; i++)
					{
						if (dids[i]!=null && dids[i].length()>=3)
						{
				 			String details[] = dids[i].split(",");
							// An entry with any other field count, for example a DID containing a
							// comma, is skipped without logging.
							if (details!=null && details.length==5)
							{
								
								List list = new ArrayList();
								for (int j=0;j<details.length;j++)
								{
									list.add(j, details[j]);
								}
								AppCore.didList.add(list);
							}
						}
					}
				}
			}
	
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone GetDidsFromSettings",e);}
	}
		
	
	
    /**
     * Attaches a new adapter to didSpinner and selects the first entry whose used flag (field 3)
     * is "1". When no entry is flagged, or the flagged one is entry 0, selPos stays 0 and
     * setUsedDid(0,"1") marks entry 0 and sends the request. Flags 0,0,1 select position 2 and
     * send nothing; flags 1,0,0 select 0 and send the request again for entry 0.
     */
    private void populateDidList()
    {
    	try
    	{
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_center);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
            didSpinner.setAdapter(adapter);
            
            int selPos = 0;
            for (int i=0; i<AppCore.didList.size(); i++)
            {
            	if (((String)((List)AppCore.didList.get(i)).get(3)).equals("1"))
            	{
            		selPos = i;
            		break;
            	}
            }
            
            if (selPos==0)
            {
            	//no other DID is marked as used, so use the first DID
            	setUsedDid(0,"1");
            }            	
        	
            didSpinner.setSelection(selPos);

            AppCore.getInstance().log(5, "EVENT, PopulateDidlist vr_dids: " + AppCore.getInstance().getSetting("vr_dids"));

            // Labels are field 4 in didList order, so spinner positions match the indexes
            // setUsedDid takes.
            for (int k=0; k<AppCore.didList.size(); k++)
            {
            	adapter.add((String)((List)AppCore.didList.get(k)).get(4));
            }                        

            // Cleared, and the listener attached, only after the selection and the items are in
            // place.
            suppressSelection = false;
            
            didSpinner.setOnItemSelectedListener(new DidSelectedListener(this));

    	} catch (Throwable e) {AppCore.getInstance().log(2,"phone PopulateDidlist",e);}
    } 
    
    /**
     * Handler for a control inside a recents row: the row position comes from the clicked view's
     * parent. Known contacts open ContactDetails by contact id; other numbers open it with only
     * the number.
     */
    public void RecentMenuClickHandle(View view)
    {
    	try
		{
    		// Taps within 1000 ms of the last accepted tap are ignored; only accepted taps update
    		// the timestamp.
    		if (SipConfig.now()-lastRecentClickTime<1000) return;
    		lastRecentClickTime = SipConfig.now();
    		
 	    	AppCore.getInstance().log(5,"EVENT, phone RecentMenuClickHandle onclick");

	    	int position = recentsList.getPositionForView((View) view.getParent());
	    	// Bounds check, because populateRecents replaces PhoneService.recents and the row may
	    	// be stale.
	    	if (position>=0 && position<PhoneService.recents.size())
	    	{
	        	String phone = numberField.getText().toString().trim();
	        	if (phone!=null && phone.length()>0)
	        	{
	        	} 
	        		
                String name = (String)((List)PhoneService.recents.get(position)).get(0);
                String number = (String)((List)PhoneService.recents.get(position)).get(1);
                String contactId = Call.getContactIdFromNumber(number);
                // The row counts as a contact when a contact id is found and the stored name
                // differs from the number (or the number is empty). Name "Anna" with number "555"
                // and id "7" opens by id; name "555" with number "555" goes the number path.
                boolean existingContact = ((!name.equals(number) || number.length()<=0) && contactId!=null && contactId.length()>0);
                
                if (existingContact) {
                	Intent i = new Intent(this, ContactDetails.class);
                	i.putExtra("contact_id", contactId);
                	i.putExtra("name", name);
                	startActivity(i);
                } else {
                	Intent i = new Intent(this, ContactDetails.class);
                	i.putExtra("fromclass", "phone");
                	i.putExtra("number", number);
                	startActivity(i);
                }
	    	}
 		    
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone RecentMenuClickHandle",e);}

    }
    
	/**
	 * Posts a getProvisioning request carrying "session_token" and reads the reply by substring
	 * search, not as JSON. Returns "ERROR, ..." when the reply contains "error" (any case) or is
	 * empty, and "" on success and on any exception, which is only logged.
	 */
	public final String kcGetProvisioning()
	{
		try
		{
			
	 	 	String authToken = AppCore.getInstance().getSetting("session_token");
	 	 	
	 	 	StringEntity provisioningRequest = new StringEntity("{\"method\": \"getProvisioning\",\"params\":[\""+authToken+"\"]}");
	 		String read = AppCore.postRequest(provisioningRequest);

	 		
	 		AppCore.getInstance().log("EVENT, phone KCGetProvisioning HTTP response: " + read, 4);

			if (read != null && read.length() > 0)
			{
	 			// Takes the text after the first ":" up to the next "," and removes quotes:
	 			// {"error":"bad token","id":1} gives "ERROR, bad token".
	 			if (read.toLowerCase().indexOf("error")>=0)
				{
	 				//error
	 				String error = read;
	 				int p = error.indexOf(":");
	 				if (p>=0)
	 				{
	 					error = error.substring(p + 1);
	 				}
	 				int q = error.indexOf(",");
	 				if (q>=0)
	 				{
	 					error = error.substring(0,q);
	 				}
	 				error = error.replace("\"", "");
	 				return "ERROR, " + error;
 				}
	 			else
	 			{
	 				String registrar = "";
	 				String username = "";
	 				String password = "";
	 				
	 				// Each value runs from the first ":" after its key to the next ",", and the
	 				// registrar is also cut at any inner ":". "registrar":"host:5060", gives
	 				// "host". If a key or the comma after its value is missing, substring throws,
	 				// which is logged, "" is returned, and fields saved before that point stay
	 				// saved.
	 				registrar = read.substring(read.indexOf("registrar"));
	 				registrar = registrar.substring(registrar.indexOf(":") + 1,registrar.indexOf(","));
					if (registrar.indexOf(":")>0) registrar = registrar.substring(0,registrar.indexOf(":"));
	 				registrar = registrar.replace("\"", "");
					AppCore.getInstance().setSetting("serveraddress_orig", registrar);

	 				username = read.substring(read.indexOf("username"));
	 				username = username.substring(username.indexOf(":") + 1,username.indexOf(","));
	 				username = username.replace("\"", "");
	 				AppCore.getInstance().setSetting("kc_sipusername", username);

	 				// The password is cut at its first comma the same way, so a password
	 				// containing "," is stored truncated.
	 				password = read.substring(read.indexOf("password"));
	 				password = password.substring(password.indexOf(":") + 1,password.indexOf(","));
	 				password = password.replace("\"", "");
	  				AppCore.getInstance().setSetting("kc_sippassword", password);

	 			}
			}
			else
			{
 				return "ERROR, " + getResources().getString(R.string.kc_err_msg_2);
 			}
			
		} catch (Throwable e) {AppCore.getInstance().log(3,"phone KCGetProvisioning",e);}
 		
		return "";
		
	}
	
	/**
	 * Calls the number of a tapped recents row as a voice call through startCallActivity, without
	 * the callMode routing that callOnClick applies. It uses its own 1000 ms debounce timestamp,
	 * separate from RecentMenuClickHandle's.
	 */
	public final void recentOnListItemClick(int position)
    {
		try
		{
			if (SipConfig.now()-lastItemClickTime<1000) return;
			
			AppCore.getInstance().log(5,"EVENT, phone RecentOnListItemClick");
			
			lastItemClickTime = SipConfig.now();
			if (position>=0 && position<PhoneService.recents.size())
			{
				String number = (String)((List)PhoneService.recents.get(position)).get(1);
        		if (number!=null && number.length()>0)
        		{
        			startCallActivity(number,false);
        		}
			}
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone RecentOnListItemClick",e);}
	}
	
	/**
	 * Debounce timestamp read and written only by recentOnListItemClick.
	 */
	long lastItemClickTime = 0;
    
	/**
	 * Applies the JSON reply of the brand 39 auth request. Steps run in order: user_id and
	 * device_id go to settings, the first enabled account is updated and the accounts file
	 * rewritten, then the DID list is replaced. A missing key makes getString or getJSONObject
	 * throw, which is logged and skips the remaining steps, while earlier ones stay applied.
	 */
	public final void applyVrAuth(String text)
	{
		try
		{
			String user_id = "";
			String device_id = "";
			JSONObject recp = null;
 			
			if (text!=null && text.length()>0)
 			{
				recp = new JSONObject(text);
				if (recp!=null)
				{
					if (recp!=null && recp.length()>0)
					{
	 					user_id = recp.getString("user_id").trim();
						device_id = recp.getString("device_id").trim();
						
						AppCore.getInstance().setSetting("vr_user_id",user_id);
						AppCore.getInstance().setSetting("vr_device_id",device_id);
						
						if (AppCore.accounts != null && AppCore.accounts.size()>0)
			 			{
							for (int p=0; p<AppCore.accounts.size(); p++)
							{
								// Only the first account whose field 1 is "true" is changed;
								// fields 4, 5 and 6 take the current CallInfo credentials and the
								// device id.
								if (((String)((List)AppCore.accounts.get(p)).get(1)).equals("true"))
								{
									((List)AppCore.accounts.get(p)).set(4,CallInfo.username);
									((List)AppCore.accounts.get(p)).set(5,CallInfo.password);
									((List)AppCore.accounts.get(p)).set(6,device_id);
									
									break;
								}
							}
							
							// The old file is removed before saveList writes the updated list
							// under the same name.
							if (AppCore.fileExists("softphoneaccounts")) AppCore.getInstance().deleteFile("softphoneaccounts");
							
							AppCore.saveList(AppCore.accounts, "softphoneaccounts");
			 			}
	
						//---DID---
						JSONObject didsObject = recp.getJSONObject("dids");
					   	if (didsObject!=null && didsObject.length()>0)
					   	{
					   		
					   		JSONArray jArray = didsObject.getJSONArray("dids");
					   		if (jArray!=null && jArray.length()>0)
			 			   	{
					   			String dids = "";
					   			String did = "";
					   			
					   			for (int i = 0; i < jArray.length(); i++) 
					   			{
					   				JSONObject didObject = jArray.getJSONObject(i);
							   		if (didObject!=null && didObject.length()>0)
							   	   	{
							   			// Each element becomes "id,did_id,active,used,did;", for
							   			// example "7,42,1,0,+155;", the format
							   			// loadDidsFromSettings reads back.
							   			did = didObject.getString("id");
							   			did = did + "," + didObject.getString("did_id");
							   			did = did + "," + didObject.getString("active");
							   			did = did + "," + didObject.getString("used");
							   			did = did + "," + didObject.getString("did");
							   			dids = dids + did + ";";
							   	   	}
								}
					   			
					   			// Saved, parsed back into didList, and then shown; populateDidList
					   			// uses didSpinner, which only setupViews sets.
					   			AppCore.getInstance().setSetting("vr_dids", dids);
   								loadDidsFromSettings();
 	 			            	populateDidList();

			 			   	}
					   		
					   	}

						
					}
				}
 			}
 			
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone VR_Auth",e);}
	}

	
	/**
	 * Handles a callback request for number. Brand 28, or a callback URL that is non-empty and
	 * does not start with "*", just opens the URL. Otherwise, with a network it shows the callback
	 * dialog when the URL has at least 4 characters; without one it dials the access number
	 * natively, or falls back to an in-app call.
	 */
	public final void handleCallback(final String number, final Activity parent)
	{
		try
		{
			AppCore.getInstance().log(5,"EVENT, phone Callback onclick");

    		if (SipConfig.brand==28)
    		{   				
                AppCore.openUrl(this,CallInfo.callbackUrl);
    		}
    		else if ((CallInfo.callbackUrl.length()>0 && CallInfo.callbackUrl.trim().indexOf("*")!=0))
    		{
                AppCore.openUrl(this,CallInfo.callbackUrl);
    		}
    		else
    		{	   				
                if (AppCore.isNetworkConnected())
                {
	            	if (CallInfo.callbackUrl!=null && CallInfo.callbackUrl.length()>=4)
		            {
		                String dialogTitle = parent.getResources().getString(R.string.menu_callback);
		                AlertDialog.Builder builder = new AlertDialog.Builder(parent);                        		
		                builder.setCancelable(true);
		                
		                
		            	LayoutInflater factory = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	        // The dialog is built from parent's context and layout root, while both
		    	        // button listeners get this Phone.
		    	        View textEntryView = factory.inflate(R.layout.adialog_callback, (ViewGroup)parent.findViewById(R.id.root_layout));
		                final EditText userInput = (EditText) textEntryView.findViewById(R.id.callback);
       	                final EditText userDestination = (EditText) textEntryView.findViewById(R.id.destination);
		                TextView labelDestination = (TextView) textEntryView.findViewById(R.id.destination_label);
						
		    	        // The destination field appears only when "[BNUM]" is found past position
		    	        // 0. It is focused and filled with number, and the callback field gets
		    	        // "last_callback_nr".
		    	        if (CallInfo.callbackUrl.indexOf("[BNUM]")>0)
		    	        {
		    	        	labelDestination.setVisibility(View.VISIBLE);
		    	        	userDestination.setVisibility(View.VISIBLE);
		    	        	
		    	        	userDestination.requestFocus();
		    	        	if (number!=null && number.trim().length()>0) userDestination.setText(number.trim());
		    		        
        		        	String callback = AppCore.getInstance().getSetting("last_callback_nr");
        		        	if (callback!=null && callback.length()>0) userInput.setText(callback);
		    	        }

		    	        builder.setView(textEntryView);
		                
		                builder.setPositiveButton(parent.getResources().getString(R.string.btn_ok), new CallbackRequestListener(this,userInput,parent,userDestination));
		                builder.setNegativeButton(parent.getResources().getString(R.string.btn_skip), new CallbackCancelListener(this));
		                
		                AlertDialog alertDialog = builder.create();
		                alertDialog.setTitle(dialogTitle);
		                alertDialog.setIcon(R.drawable.dropdown);
		                alertDialog.show();
		            }
	                else if (CallInfo.accessNumber!=null && CallInfo.accessNumber.length()>1)
	                {
	                	initiateNativeCall(CallInfo.accessNumber);
	                }
				    else
				    {    		                        
		        		//---START CALL MODE---//
		            	startCallActivity(number,false);
		            	//---END MODE---//
				    }
                }
    	        else
    	        {    		                        
	                // The offline path never shows the dialog, even when a callback URL is set.
	                if (CallInfo.accessNumber!=null && CallInfo.accessNumber.length()>1)
	                {
	                	initiateNativeCall(CallInfo.accessNumber);
	                }
				    else
				    {    		                        
		        		//---START CALL MODE---//
		            	startCallActivity(number,false);
		            	//---END MODE---//
				    }
    	        }
	        
    		}		   
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone Callback",e);}
	}
	
	
	/**
	 * Without a peer it opens ChatInboxList. With one it opens Chat, passing the same value as
	 * both "tofrom" and "tofromname", plus chatAction and the message.
	 */
	public final void startChatActivity(String from,String message)
	{
		try
		{
			AppCore.getInstance().log(4,"EVENT, phone StartChatActivity");
			
			if (from!=null && from.length()>0)
			{
				Intent i = new Intent(this, Chat.class);
				i.putExtra("action",chatAction);
				i.putExtra("tofrom",from);
				i.putExtra("tofromname",from);
				i.putExtra("message",message);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(this, ChatInboxList.class);
				startActivity(i);
			}

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone StartChatActivity",e);}
	}
    
	
	/**
	 * Opens the Call screen for an outgoing call. The current stack trace is logged at level 5
	 * first, in its own try, so a failure there never blocks the call. An empty phone, as sent by
	 * onResume, still opens Call with an empty number.
	 */
	public final void startCallActivity(String phone,boolean video)
	{
		try
		{
        	AppCore.getInstance().log(5,"EVENT, phone StartCallActivity");
			
			StackTraceElement[] stackTrace = null;
			String result = "";
			try
        	{
				stackTrace = Thread.currentThread().getStackTrace();
    			for (int i=0;i<stackTrace.length;i++)
    			{
    				result = result + "\r\n" + stackTrace[i].toString();
    			}
        	} catch (Throwable e) {}
			AppCore.getInstance().log(5, "EVENT, phone StartCallActivity StackTrace: " + result);
			
        	// "number,more,..." dials the first number; the call screen dials the rest after it
        	String moreNumbers = phone.indexOf(',') < 0 ? "" : phone.substring(phone.indexOf(',') + 1);
        	// "123,456,789" gives number "123" and morenumbers "456,789"; without a comma no
        	// morenumbers extra is added. Only the first part is normalized.
        	if (phone.indexOf(',') >= 0) phone = phone.substring(0, phone.indexOf(','));
        	phone = AppCore.normalizeNumber(phone);
	       	Intent i = new Intent(this, Call.class);
 	        i.putExtra("number",phone);
 	        if (moreNumbers.length() > 0) i.putExtra("morenumbers", moreNumbers);
 	        i.putExtra("type","outgoing");
 	        if (video)
 	        {
 	       		i.putExtra("isvideocall","true");
 	        }
 	        else
 	        {
 	        	i.putExtra("isvideocall","false");
 	        }
 	        
 			startActivity(i);   
	    
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone StartCallActivity",e);}
	}
    
    
    /**
     * Call button handler. A non-empty field is dialled through the callMode routing; an empty
     * field is filled from the "redial" setting instead, so a second tap calls the last number.
     * With neither, only an error is logged.
     */
    public final void callOnClick(boolean video)
    {
		try
		{
			// Set 100 ms into the future on every tap, even when the debounce rejects the tap or
			// the field is empty.
			PhoneService.lastCallRequestTime = SipConfig.now() + 100;

			AppCore.getInstance().log(5,"EVENT, phone CallOnClick");
			
   			String phone = numberField.getText().toString().trim();
   			String recall = AppCore.getInstance().getSetting("redial");

   			if (phone!=null && phone.length()>0)
			{
    			// The 1000 ms debounce applies only to dialling; filling in the redial number is
    			// never debounced.
    			if (SipConfig.now()-lastCallClickTime<1000) return;
				lastCallClickTime = SipConfig.now();
				
	    		AppCore.getInstance().log(5,"EVENT, phone CallOnClick clicked");

				// Saved before routing, so the number becomes the redial value even if no call
				// then starts.
				AppCore.getInstance().setSetting("redial",phone);

	    		try
	    		{
	        		AppCore.getInstance().log(5,"EVENT, phone HandleCallabckMode");

	    			// Mode routing applies only when a callback URL of at least 4 characters or an
	    			// access number of at least 2 exists; otherwise the call always goes in-app.
	    			if ((CallInfo.callbackUrl!=null && CallInfo.callbackUrl.length()>=4) || (CallInfo.accessNumber!=null && CallInfo.accessNumber.length()>=2))
	                {
	    				// Mode "0" calls in-app. Mode "1" calls in-app when VoIP is available,
	    				// otherwise asks the user when online and uses callback when offline. Mode
	    				// "2" uses callback only when offline, "3" whenever VoIP is unavailable,
	    				// "4" always, and unknown values call in-app.
	    				if (CallInfo.callMode.equals("0"))
					    {
	    			   		//---START CALL MODE---//
				        	startCallActivity(phone,video);
	    		        	//---END MODE---//
					    }
					    else if (CallInfo.callMode.equals("1"))
					    {
					    	if (AppCore.isVoipConnectionAvailable(this))
			    	        {
				                //---START CALL MODE---//
					        	startCallActivity(phone,video);
					        	//---END MODE---//            	    		        	
			    	        }
					    	else if (AppCore.isNetworkConnected())
			    	        {
			                    
			    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    				builder.setTitle(getResources().getString(R.string.callback_msg2));               
			    				// The chosen index is handled by PhoneChoiceDialogListener, which
			    				// gets the number and the video flag.
			    				builder.setItems(new CharSequence[]{getResources().getString(R.string.call_method_1), getResources().getString(R.string.call_method_2)}, new PhoneChoiceDialogListener(this, phone, video));
			    				AlertDialog alert = builder.create();                    
			                    alert.show();
			                        
			    	        }
					    	else
			    	        {
			            		handleCallback(phone,this);
			    	        }

					    }
					    else if (CallInfo.callMode.equals("2"))
					    {
			    	        if (!AppCore.isNetworkConnected())
				            {
			            		handleCallback(phone,this);
			    			}
			    	        else startCallActivity(phone,video);
					    }
					    else if (CallInfo.callMode.equals("3"))
					    {
			    	        if (AppCore.isVoipConnectionAvailable(this))
			    	        {
				                //---START CALL MODE---//
					        	startCallActivity(phone,video);
					        	//---END MODE---//            	    		        	
			    	        }
			    	        else
			    	        {
					    	 	handleCallback(phone,this);
			    	        }
					    }
					    else if (CallInfo.callMode.equals("4"))
					    {
					    	handleCallback(phone,this);
					    }
					    else
					    {
	    		        	//---START CALL MODE---//
				        	startCallActivity(phone,video);
	    		        	//---END MODE---//
					    }
	                }
				    else
				    {    		                        
		        		//---START CALL MODE---//
		            	startCallActivity(phone,video);
		            	//---END MODE---//
				    }
	    		} catch (Throwable e) {AppCore.getInstance().log(2,"phone HandleCallabckMode",e);}
			}
			else if (recall!=null && recall.length()>0)
	    	{
				// Cleared and then appended, so the field holds exactly the stored redial text.
				numberField.setText("");
				numberField.append(recall);
	    	}
	    	else
    		{
    			AppCore.getInstance().log(1,getResources().getString(R.string.err_msg_1));
    		}
    		
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone CallOnClick",e);}     
    }
    
    /**
     * Builds the screen. AppCore.initActivity runs before setContentView, then the activity is
     * styled, registered and marked visible. Views are looked up, the brand-specific tweaks
     * applied and all listeners attached; the brand 39 DID picker is filled here too.
     */
    public final void setupViews()
    {
    	try
		{
     		AppCore.initActivity(this);
	 
    		setContentView(R.layout.phone);
    		
    		AppCore.applyActivityStyle(this);
    		AppCore.getInstance().registerActivity(this);
    		// Set true here and in onRestart; onPause, onStop and onDestroy set it false.
    		PhoneService.phoneVisible = true;

    		numberField = (EditText)findViewById(R.id.phonenumber);

            if (SipConfig.brand==25)
            {
            	// TYPE_NULL keeps the soft keyboard from opening, so input comes only from the
            	// keypad buttons.
            	numberField.setInputType(InputType.TYPE_NULL);
            }

            
	      	if (SipConfig.customized)
	    	{
	        	if (SipConfig.brand!=16)
				{
	        		numberField.setHint("");
				}
	        	if (SipConfig.brand==31)
	        	{
	        		numberField.setHint("Phone Number or User Name");	
	        	}
	        	else if (SipConfig.brand==27)
	        	{
	        		numberField.setHint("ABC");	        		
	        	}
	        	else if (SipConfig.brand==34)
	        	{
	        		numberField.setHint(getResources().getString(R.string.label_phone_nr_customized_soyyophone));
	        	}
	        	else
	        	{
	        		numberField.setHint(getResources().getString(R.string.label_phone_nr_customized));
	        	}
	    	}
	    	else
	    	{
		        numberField.setHint(getResources().getString(R.string.label_phone_nr));
	    	}
            // The cursor stays hidden; PhoneNumberWatcher gets every text change.
            numberField.setCursorVisible(false);
           
            numberField.addTextChangedListener(new PhoneNumberWatcher(this));

            button0 = (ImageButton)findViewById(R.id.btn0);
            button1 = (ImageButton)findViewById(R.id.btn1);
            button2 = (ImageButton)findViewById(R.id.btn2);
            button3 = (ImageButton)findViewById(R.id.btn3);
            button4 = (ImageButton)findViewById(R.id.btn4);
            button5 = (ImageButton)findViewById(R.id.btn5);
            button6 = (ImageButton)findViewById(R.id.btn6);
            button7 = (ImageButton)findViewById(R.id.btn7);
            button8 = (ImageButton)findViewById(R.id.btn8);
            button9 = (ImageButton)findViewById(R.id.btn9);
            buttonStar = (ImageButton)findViewById(R.id.btnast);
            buttonHash = (ImageButton)findViewById(R.id.btndiez);
            
            ImageButton numpadToggleButton = (ImageButton)findViewById(R.id.btn_showhide_numpad);
            ImageButton button11 = (ImageButton)findViewById(R.id.btncall);
            callButton = button11;
            ImageButton chatButton = (ImageButton)findViewById(R.id.btnchat);
            final ImageButton backspaceButton = (ImageButton)findViewById(R.id.btnbackspace);
            
            dialpadRow1 = (TableRow)findViewById(R.id.row_dialpad_1);
            dialpadRow2 = (TableRow)findViewById(R.id.row_dialpad_2);
            dialpadRow3 = (TableRow)findViewById(R.id.row_dialpad_3);
            dialpadRow4 = (TableRow)findViewById(R.id.row_dialpad_4);
            recentsRow = (TableRow)findViewById(R.id.row_recents);
            recentsList = (ListView)findViewById(R.id.listrecents);
            presenceIcon = (ImageView)findViewById(R.id.presence_recent);
            
            mainView = (View)findViewById(R.id.phone_main_view);
            didView = (LinearLayout)findViewById(R.id.did_view);
            didSpinner = (Spinner)findViewById(R.id.did_list);
            didSeparator = (TableRow)findViewById(R.id.did_view_separator);
            
            if (SipConfig.brand==39)
            {
                mainView.setBackgroundColor(getResources().getColor(R.color.bg_color_dark));
                didView.setVisibility(View.VISIBLE);
                didSeparator.setVisibility(View.VISIBLE);

                // didSpinner must already be looked up, since populateDidList attaches to it.
                loadDidsFromSettings();
                populateDidList();
            }
            
            if (SipConfig.brand==34)
            {
            	chatButton.setVisibility(View.GONE);
            	// Brand 34 hides chat and switches the field to phone input, replacing the brand
            	// 25 TYPE_NULL setting only for this brand.
            	numberField.setInputType(InputType.TYPE_CLASS_PHONE);

            }
            
            
            button11.setOnClickListener(new StartCallListener(this));
            numpadToggleButton.setOnClickListener(new ToggleKeypadRowsListener(this));
			recentsList.setOnItemClickListener(new PhoneItemClickListener(this));
            chatButton.setOnClickListener(new StartChatListener(this));
            backspaceButton.setOnClickListener(new BackspaceListener(this));
            backspaceButton.setOnLongClickListener(new BackspaceLongClickListener(this));
	            
            if (SipConfig.brand==39)
            {
                
                focusMode = true;
                button11.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_call_selector_rounded));

            }
            
            // Touch listeners cover all twelve keys; long-click character pickers exist only for
            // 0–9.
            button0.setOnTouchListener(new Key0TouchListener(this));
            button1.setOnTouchListener(new Key1TouchListener(this));
            button2.setOnTouchListener(new Key2TouchListener(this));
            button3.setOnTouchListener(new Key3TouchListener(this));
            button4.setOnTouchListener(new Key4TouchListener(this));
            button5.setOnTouchListener(new Key5TouchListener(this));
            button6.setOnTouchListener(new Key6TouchListener(this));
            button7.setOnTouchListener(new Key7TouchListener(this));
            button8.setOnTouchListener(new Key8TouchListener(this));
            button9.setOnTouchListener(new Key9TouchListener(this));
            buttonStar.setOnTouchListener(new KeyStarTouchListener(this));
            buttonHash.setOnTouchListener(new KeyHashTouchListener(this));
            
            button0.setOnLongClickListener(new Key0LongClickListener(this));
            button1.setOnLongClickListener(new Key1LongClickListener(this));
            button2.setOnLongClickListener(new Key2LongClickListener(this));
            button3.setOnLongClickListener(new Key3LongClickListener(this));
            button4.setOnLongClickListener(new Key4LongClickListener(this));
            button5.setOnLongClickListener(new Key5LongClickListener(this));
            button6.setOnLongClickListener(new Key6LongClickListener(this));
            button7.setOnLongClickListener(new Key7LongClickListener(this));
            button8.setOnLongClickListener(new Key8LongClickListener(this));
            button9.setOnLongClickListener(new Key9LongClickListener(this));
            
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
           
            
            // A separate try, so a failure here only logs and the rest of setup still completes.
            try
            {
	            if (focusMode)
	            {
	            	button0.setBackgroundResource(R.drawable.spacer);
	                button0.setOnFocusChangeListener(new Btn0FocusListener(this));

	            	button1.setBackgroundResource(R.drawable.spacer);
	                button1.setOnFocusChangeListener(new Btn1FocusListener(this));

	            	button2.setBackgroundResource(R.drawable.spacer);
	                button2.setOnFocusChangeListener(new Btn2FocusListener(this));

	            	button3.setBackgroundResource(R.drawable.spacer);
	                button3.setOnFocusChangeListener(new Btn3FocusListener(this));

	            	button4.setBackgroundResource(R.drawable.spacer);
	                button4.setOnFocusChangeListener(new Btn4FocusListener(this));

	            	button5.setBackgroundResource(R.drawable.spacer);
	                button5.setOnFocusChangeListener(new Btn5FocusListener(this));

	            	button6.setBackgroundResource(R.drawable.spacer);
	                button6.setOnFocusChangeListener(new Btn6FocusListener(this));

	            	button7.setBackgroundResource(R.drawable.spacer);
	                button7.setOnFocusChangeListener(new Btn7FocusListener(this));

	            	button8.setBackgroundResource(R.drawable.spacer);
	                button8.setOnFocusChangeListener(new Btn8FocusListener(this));

	            	button9.setBackgroundResource(R.drawable.spacer);
	                button9.setOnFocusChangeListener(new Btn9FocusListener(this));

	            	buttonStar.setBackgroundResource(R.drawable.spacer);
	                buttonStar.setOnFocusChangeListener(new BtnAstFocusListener(this));

	            	buttonHash.setBackgroundResource(R.drawable.spacer);
	                buttonHash.setOnFocusChangeListener(new BtnDiezFocusListener(this));
	                
	            }
            } catch (Throwable e) {AppCore.getInstance().log(2,"phone NumpadImageFocus",e);}
 			
 			AppCore.getInstance().log("EVENT, phone created",5);

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone start phone activity",e);}
    }
    
    
    /**
     * Opens DialpadCharacterPickerDialog bound to numberField with the characters of the
     * long-pressed key.
     */
    public final void characterPicker(String characters)
    {
		try
		{
			AppCore.getInstance().log(5,"EVENT, phone CharacterPicker dialpad " + characters + " onlongclick");
	    	
	        EditText t = new EditText(this);
	
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        t.setLayoutParams(params);
	        
	    	DialpadCharacterPickerDialog v = new DialpadCharacterPickerDialog(this, this, numberField, characters);
	    	v.show();
	
	        
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone CharacterPicker",e);}
    }
    
	/**
	 * Two phases. The first scores up to 500 call-log entries into PhoneService.recents, one row
	 * per distinct number with points accumulated in field 4, and asks for presence of unknown
	 * numbers. The second turns the rows into recentItems maps and switches between dialpad and
	 * recents. A failure in the first phase is logged and the UI phase still runs.
	 */
	public final void populateRecents()
	{
		try
		{
			String absent = "";
			
			try
			{
				
	     		AppCore.getInstance().log(5, "phone GetRecents started");
	     		
	     		// A new list replaces PhoneService.recents on every call, after the old one is
	     		// emptied.
	     		if(PhoneService.recents!=null) PhoneService.recents.clear();
	     		PhoneService.recents = null;
	     		PhoneService.recents = new ArrayList();
	     		
	            long now = SipConfig.now();
	            
	            // The log file is read only once per process, guarded by callLogLoaded; later
	            // calls reuse the in-memory list.
	            if (!PhoneService.callLogLoaded && AppCore.fileExists(AppCore.getInstance().getCallLogFile()))
	            {
	            	PhoneService.callLog = AppCore.loadList(AppCore.getInstance().getCallLogFile());
	            	PhoneService.callLogLoaded = true;
	    	     	
	            }
	            	
	            if (PhoneService.callLog != null && PhoneService.callLog.size()>0) 
	            {
	            	List tmpRecs;
	    	    	if (PhoneService.callLog.size()>500)
	    	    	{
	            	 	// Only the first 500 log entries are considered.
	            	 	tmpRecs = PhoneService.callLog.subList(0, 500);
	    	    	}
	    	    	else
	    	    	{
	    	    		tmpRecs = PhoneService.callLog.subList(0, PhoneService.callLog.size());
	    	    	}

	            	for (int k=0; k<tmpRecs.size(); k++)
	             	{
	    	    		if (tmpRecs.get(k)!=null)
	    	    		{
 	    	    			List item = (List)tmpRecs.get(k);
	    	    		
		    	    		String phone = (String)item.get(1);
		    	    		if (phone!=null && phone.trim().length()>0)
		    	    		{

			    	    		phone = phone.trim();
			    	    		int points = 0;
			    	    		
			    	    		long duration = 0;
			    	    		try
			    	    		{
			    	    			// Field 2 holds the call time in milliseconds. If it fails to
			    	    			// parse, it stays 0, so difference equals now and no time
			    	    			// bonus is given.
			    	    			duration = Long.parseLong(((String)item.get(2)).trim());
			    	            } catch (Throwable eb) {AppCore.getInstance().log(2,"phone GetRecents convert duration",eb);}
			    	    		
			    	            //sorting bonus
			    	            long difference = (now - duration);
			    	            // Thresholds are 1 h, 5 h, 24 h, 7, 30, 90 and 360 days in
			    	            // milliseconds. A call 2 h ago (7,200,000 ms) misses the first and
			    	            // gets lastFiveHoursBonus 50; one older than 360 days gets
			    	            // nothing. Future times add no points at all.
			    	            if (difference > 0)
			    	            {
			    	            	// Only the entry that creates the first row, and only if its
			    	            	// time is in the past, gets newRecentBonus.
			    	            	if (PhoneService.recents.size()==0) points += newRecentBonus;
			    	            	
			    	            	if (difference<3600000) points += lastHourBonus;
			    	            	else if  (difference<18000000) points += lastFiveHoursBonus;
			    	            	else if (difference<86400000) points += lastDayBonus;
			    	            	else if (difference<604800000) points += lastWeekBonus;
			    	            	else if (difference<2592000000L) points += lastMonthBonus;
			    	            	else if (difference<7776000000L) points += lastThreeMonthsBonus;
			    	            	else if (difference<31104000000L) points += olderBonus;
			    	            }
			    	            
			    	            if (SipConfig.presenceMode>0)
			    	            {
			     	            	String presence = (String)PhoneService.presenceStatus.get(phone);
			    	            	if (presence!=null && presence.equals("3")) points += presenceBonus;
			    	            	
			    		                if (!PhoneService.presenceStatus.containsKey(phone))
			     		                {
			     		                	// Numbers missing from presenceStatus are added once
			     		                	// per log entry, so repeated numbers repeat in this
			     		                	// comma list.
			     		                	if (absent.length()>0) absent = absent + ",";
			     		                	absent = absent + phone;
			     		                }
			    	         	}
			    	            
			    	            if (!((String)item.get(3)).equals("1")) points -= notDefaultPenalty;
			    	            
			    	            // Linear search by number. A number called three times in the last
			    	            // hour with flag "1", first in the log, reaches 1270 + 70 + 70 =
			    	            // 1410.
			    	            int position = -1;
			            	    for (int i=0; i<PhoneService.recents.size(); i++)
			                	{
			            	    	if (((String)((List)PhoneService.recents.get(i)).get(1)).equals(phone))
			            	    	{
			            	    		position = i;
			            	    		break;
			            	    	}
				    	    	}

			        	     	if (position>=0)
			        	     	{
			        	     		//item already exists
			                        int itemPoints = 0;
			        	     		try
			        	     		{
			                            itemPoints = Integer.parseInt((String)((List)PhoneService.recents.get(position)).get(4));
			        	     		} catch (Throwable e) {AppCore.getInstance().log(2,"phone GetRecents convert points",e);}
			                            int totalPoints = itemPoints + points;
			                            ((List)PhoneService.recents.get(position)).set(4,Integer.toString(totalPoints));
			        	     	}
			        	     	else
			        	     	{
			        	     		//item is new, so add it
  			        	     		
			                        List recent = new ArrayList();
			                        // Row layout is name, number, call time, flag, points; name,
			                        // time and flag come from the first log entry for that number.
			                        recent.add(0, (String)item.get(0));//name
			                        recent.add(1, phone);//number
			                        recent.add(2, (String)item.get(2));//call date
			                        recent.add(3, (String)item.get(3));
			                        recent.add(4, Integer.toString(points));
			                        
		    	                    PhoneService.recents.add(recent);
			        	     	}
	     		    		
	    		        	} //if phone != null
	    	    		}
	
	        	     } //for
		              
	    				if (PhoneService.recents.size()>maxRecents)
	    				{
	    					// Sorted with RecentsComparator before keeping the first maxRecents
	    					// rows; the result is a subList view of the sorted list.
	    					Collections.sort(PhoneService.recents, new RecentsComparator(this));
	    					PhoneService.recents = PhoneService.recents.subList(0, maxRecents);
	    				}
	    				
	            } // if history is not empty

	            try
	            {
	                // Sorted on every run; a sort failure is logged and leaves the current order.
	                Collections.sort(PhoneService.recents, new RecentsComparator(this));
	            } catch (Throwable e) {AppCore.getInstance().log(2,"phone SortRecents",e);}
	
	            if (SipConfig.presenceMode>0)
	            {
	            	if (absent.length()>0)
	            	{
		            	// Hyphens and parentheses are stripped before the request, which is sent
		            	// only when the SIP stack object exists.
		            	absent = absent.replace("-", "");
		            	absent = absent.replace("-", "");
		            	absent = absent.replace("-", "");
		            	absent = absent.replace("(", "");
		            	absent = absent.replace(")", "");
		
		            	if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.stack!=null)
		            	{
		            		PhoneService.instance.sipStack.stack.checkPresence(absent);
		            		AppCore.getInstance().log(3,"EVENT, phone GetRecents API_CheckPresence: " + Boolean.toString(false));
		            	}
	            	}
	            }
	            
	            
 				AppCore.getInstance().log(5,"phone GetRecents finished");
		        
			} catch (Throwable e) {AppCore.getInstance().log(2,"phone GetRecents",e);}
			
			AppCore.getInstance().log(3, "EVENT, phone PopulateRecentsList started");
			
    		if (PhoneService.recents != null && PhoneService.recents.size() > 0) 
	    	{
    			
    			dialpadRow1.setVisibility(View.GONE);
    			dialpadRow2.setVisibility(View.GONE);
    			dialpadRow3.setVisibility(View.GONE);
    			dialpadRow4.setVisibility(View.GONE);
    			recentsRow.setVisibility(View.VISIBLE);

                // Cleared and refilled in place; onResume built the adapter from this same list
                // just before calling here.
                recentItems.clear();
            	
    			for (int k=0; k<PhoneService.recents.size(); k++)
     	         {
	            	 	
	            	 	HashMap recentItem = new HashMap();
	 	       			String number = (String)((List)PhoneService.recents.get(k)).get(1);
	            
	            	 	String presence = (String)PhoneService.presenceStatus.get(number);
	            	 	if (presence!=null && presence.length()>0)
	            	 	{
	    	       			// Presence "0" to "3" map to the offline, idle, away and available
	    	       			// icons; any other non-empty value leaves no "presence" key.
	    	       			if (presence.equals("0")) recentItem.put("presence", R.drawable.presence_offline);
	    	       			else if (presence.equals("1")) recentItem.put("presence", R.drawable.presence_idle);
	    	       			else if (presence.equals("2")) recentItem.put("presence", R.drawable.presence_away);
	    	       			else if (presence.equals("3")) recentItem.put("presence", R.drawable.presence_available);           	  					
	 	       			}
	            	 	else
	            	 	{
		       				recentItem.put("presence", R.drawable.spacer);
	            	 	}
           	  				
            	 		recentItem.put("name", ((List)PhoneService.recents.get(k)).get(0));
            	 		recentItem.put("number", number);
           	  				// A time field that fails to parse throws here, ending the loop with
           	  				// the rows built so far.
           	  				recentItem.put("date", AppCore.formatDate(Long.parseLong( ((String)((List)PhoneService.recents.get(k)).get(2)).trim())));
           	  				
           	  				recentItems.add(recentItem);
         	            }
            	 
            	 	AppCore.getInstance().log(3, "EVENT, phone PopulateRecentsList finished");

	    	}
	    	else
	    	{
    			recentsRow.setVisibility(View.GONE);
	    		dialpadRow1.setVisibility(View.VISIBLE);
	    		dialpadRow2.setVisibility(View.VISIBLE);
	    		dialpadRow3.setVisibility(View.VISIBLE);
	    		dialpadRow4.setVisibility(View.VISIBLE);
	    	}
      
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone PopulateRecentsList",e);}
	}
	
	

	
    /**
     * Row maps for the recents adapter, filled by populateRecents and emptied in onPause.
     */
    final ArrayList recentItems = new ArrayList();
  
	   	    
    /**
     * Only delegates to the superclass, which is called inside the try.
     */
    @Override
    public void onConfigurationChanged(Configuration conf)
    {
		try
		{
 	        super.onConfigurationChanged(conf);
 	       
 
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onConfigurationChanged",e);}
    }
    
    
    	    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

    
	/**
	 * Sets instance, then brand 25 only starts KcProvisioningTask and never calls setupViews.
	 * Customized builds without credentials open settings and finish before any setup. Other
	 * builds warn on missing credentials, call setupViews, apply stored provisioning state, and
	 * run the brand 39 auth and brand 40 registration steps.
	 */
	@Override
    public void onCreate(Bundle icicle) 
	{
		try
		{
        	boolean missingCredentials = false;
	        super.onCreate(icicle);
	        instance = this;
	        AppCore.getInstance().log("EVENT, phone onCreate", 5);	
	        
	        if (SipConfig.brand==25)
	        {
                try
                {
                	KcProvisioningTask task = new KcProvisioningTask(this);
                	task.execute();
                	
                } catch (Throwable e) {AppCore.getInstance().log(2,"phone KCOnCreate",e);}
	        }
	        else
	        {
		        //check if the account is validated: are the username and the password set?
	        	if (SipConfig.customized)
	        	{
	        		if (SipConfig.brand==32)
	        		{
	        			// Brand 32 checks the alternate username and password pair instead of the
	        			// main one.
	        			if (CallInfo.altUsername==null || CallInfo.altUsername.length()<=0 || CallInfo.altPassword==null || CallInfo.altPassword.length()<=0)
	        			{
	    	        		if (TabWidget.instance!=null) TabWidget.instance.openSettings("appstart");
	    			    	finish();
	    			    	return;
	        			}
	        		}
	        		else if (CallInfo.username==null || CallInfo.username.length()<=0 || CallInfo.password==null || CallInfo.password.length()<=0)
	        		{
    	        		if (TabWidget.instance!=null) TabWidget.instance.openSettings("appstart");
    			    	finish();
    			    	return;
	        		}
	        	}
	        	
		        // Non-customized builds only show a warning; setup continues. The server checked
		        // follows useAltServer.
		        if (!SipConfig.customized)
		        {
		            if (SipConfig.useAltServer)
		            {
		            	if (CallInfo.username==null || CallInfo.username.length()<=0 || CallInfo.password==null || CallInfo.password.length()<=0 || CallInfo.altServer==null || CallInfo.altServer.length()<=0) missingCredentials = true;
			        }
		      	  	else
		        	{
		            	if (CallInfo.username==null || CallInfo.username.length()<=0 || CallInfo.password==null || CallInfo.password.length()<=0 || CallInfo.server==null || CallInfo.server.length()<=0) missingCredentials = true;
		        	}
		            
		        	if (missingCredentials) AppCore.getInstance().showAlert(this, getResources().getString(R.string.warning), getResources().getString(R.string.warning_msg_1), true);
				}
		        
	    		accountUser = CallInfo.username;
				setupViews();
				
		    	// A stored "true" sets provisioningStatus 4 and provisioningMode 2 on SipConfig.
		    	if (AppCore.getInstance().getSetting("validprovisioning").equals("true"))
		    	{
		    		SipConfig.provisioningStatus = 4;
		    		SipConfig.provisioningMode = 2;
		    	}
		    	
				// When the service has not started, startPending is set instead.
				if (!PhoneService.started) PhoneService.startPending = true;
				
	        	if (SipConfig.brand==39)
	        	{
	        		try
	        		{
	        			if (handler == null) handler = new Handler();
	                	// Removing first means at most one run of vrAuthTask is queued on this
	                	// handler.
	                	handler.removeCallbacks(vrAuthTask);
	                	handler.postDelayed(vrAuthTask, 60);

	        		} catch (Throwable e) {AppCore.getInstance().log(3,"phone VR_GetAuth",e);}


	        		// didList is read again from settings; setupViews has already filled the
	        		// spinner from the earlier read.
	        		loadDidsFromSettings();
	        	}
	        	
	        	if (SipConfig.brand==40)
	        	{
	        		try
	        		{
	        			//generate a SIM card id once and keep it in the settings
	        			String simCardId = AppCore.getInstance().getSetting("kokotalk_simcardid");
	        			// The SIM id is the current time in milliseconds, created once and then
	        			// reused from settings.
	        			if (simCardId==null || simCardId.length()<=0)
	        			{
	        				simCardId = Long.toString(SipConfig.now());
	            	    	AppCore.getInstance().setSetting("kokotalk_simcardid", simCardId);
	        			}
	        			
	        			// The request carries the SIM id and AppCore.hash of the SIM id, username
	        			// and password concatenated.
	        			String url = "http://203.0.113.10/CDRTool/mobile.php?action=reg&sim=" + simCardId + "&reg=" + AppCore.hash(simCardId + CallInfo.username + CallInfo.password);
	        			AppCore.getInstance().sendRequest(url, "", "", "", "", "kokotalk_reg");

	        		} catch (Throwable e) {AppCore.getInstance().log(2,"phone SimRegGetToken",e);}
	        	}
	        }
	        
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone create",e);}

    }

    /**
     * When hosted in a parent activity the menu is built there; otherwise true is returned with no
     * items added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	if (getParent() != null) return getParent().onCreateOptionsMenu(menu);

  	    return true;

    }

	/**
	 * On the first back press (repeat count 0) AppCore.onBackKey runs with the TabWidget before
	 * default handling. Any exception makes the method return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		try
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
				AppCore.getInstance().log(5,"EVENT, phone onKeyDown KEYCODE_BACK");
				if (TabWidget.instance!=null) AppCore.getInstance().onBackKey(TabWidget.instance, true);
			}
			ret = super.onKeyDown(keyCode, event);

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onKeyDown",e); ret = false;}

		return ret;
	}

	/**
	 * Menu selections go to the parent activity when there is one, otherwise to the default
	 * handling; an exception returns false.
	 */
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
    {
		boolean ret = false;
		try
		{
			if (getParent() != null)
			{
			    ret = getParent().onMenuItemSelected(featureId, item);
			}
			else
			{
				ret = super.onMenuItemSelected(featureId, item);
			}

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onMenuItemSelected",e);}
    	
 	    return ret;
    }
	    
	/**
	 * Marks the screen hidden, then builds an adapter over recentItems, empties recentItems and
	 * attaches the adapter.
	 */
	@Override
    protected void onPause()
    {
  		try
		{
            super.onPause();
 
            PhoneService.phoneVisible = false;
            AppCore.getInstance().log("EVENT, phone paused", 5);
       
            PhoneRecentAdapter adapter = new PhoneRecentAdapter(this, recentItems,
                // Pass in the from/to mapping
                	 new String[] { "name", "number", "date" , "presence"},
                // Pass in the views that should be filled in the row layout
                	 new int[] { R.id.name, R.id.number , R.id.date, R.id.presence_recent});
                                
            recentItems.clear(); 
            recentsList.setAdapter(adapter);
     		

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onPause",e);}
    }
    
	/**
	 * super.onDestroy runs first; instance is cleared after the try, so it is reset even when
	 * releaseResources fails.
	 */
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();

        try
		{
        	PhoneService.phoneVisible = false;
        	AppCore.releaseResources();
        	
        	AppCore.getInstance().log("EVENT, phone destroyed", 5);

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onDestroy",e);}
        
        instance = null;
    }
    
	/**
	 * Marks the screen visible again and clears the number field each time the activity comes back
	 * from stopped.
	 */
	@Override
    protected void onRestart()
    {
    	try
		{
        	super.onRestart();

        	PhoneService.phoneVisible = true;
    		numberField.setText("");

            AppCore.getInstance().log("EVENT, phone restarted", 5);

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onRestart",e);}
        
    }
    
    
	/**
	 * If a call is in progress, Call.newIntentReceived is set and the Call screen is reopened with
	 * an empty number. The adapter is built over recentItems before populateRecents refills that
	 * same list, and is attached afterwards.
	 */
	@Override
    protected void onResume()
    {
    	try
		{
         	super.onResume();
     		
        	AppCore.getInstance().log("EVENT, phone onResume", 5);
        	
        	if (PhoneService.inCall)
        	{
        		AppCore.getInstance().log("EVENT, phone onResume checkIfInCall = true, StartCallActivity called", 3);
        		Call.newIntentReceived = true;
            	startCallActivity("",false);
        	}
 
            PhoneRecentAdapter adapter = new PhoneRecentAdapter(this, recentItems,
                // Pass in the from/to mapping
                	 new String[] { "name", "number", "date" , "presence"},
                // Pass in the views that should be filled in the row layout
                	 new int[] { R.id.name, R.id.number , R.id.date, R.id.presence_recent});
                                
            populateRecents();
            
            recentsList.setAdapter(adapter);
    		recentsList.setTextFilterEnabled(false);
            
     		AppCore.getInstance().log("EVENT, phone resumed", 5);
     		
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onResume",e);}
    }
    
	@Override
    protected void onStop()
    {
    	try
		{
         	super.onStop();
     		
        	PhoneService.phoneVisible = false;

            AppCore.getInstance().log("EVENT, phone stopped", 5);

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone onStop",e);}
        
    }

    /**
     * Records the time of every touch or key interaction in PhoneService.lastUserInteraction.
     */
    @Override
    public void onUserInteraction()
    {
    	try
		{
        	PhoneService.lastUserInteraction = SipConfig.now();
        	
		} catch (Throwable e) {AppCore.getInstance().log(3,"phone onUserInteraction",e);}
        
    }
    
    /**
     * Keypad handler. It vibrates 50 ms, appends the key's text to the number field, and passes
     * the same text to the SIP stack's sendDtmf whenever the service and stack exist.
     */
    public final void putNumber(String number)
    {
		try
		{
       		AppCore.getInstance().log(5,"EVENT, phone PutNumber dialpad onclick");

	        vibrator.vibrate(50);

   			String phone = numberField.getText().toString().trim();
	    	// A field holding only whitespace is emptied first, so the digit is not appended after
	    	// the spaces.
	    	if (phone==null || phone.length()<=0)
	    	{
	    		numberField.setText("");
	    	}
   			numberField.append(number);

   			if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
   			{
   				PhoneService.instance.sipStack.sendDtmf(number);
   			}
   	        
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone PutNumber",e);}
    }
   
    /**
     * An empty field passes an empty peer, which ends at the chat inbox on the chat paths of
     * startChat.
     */
    public final void chatOnClick()
    {
		try
		{
			String phone = numberField.getText().toString().trim();
			
			if (phone!=null && phone.length()>0)
			{
	   			startChat(phone,"");
			}
			else
			{
	   			startChat("","");
			}
	
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone ChatOnClick",e);}
    }
    
    /**
     * Uses ACTION_CALL, which dials at once, when CALL_PHONE is granted; otherwise ACTION_DIAL,
     * which opens the system dialer with the number filled in.
     */
    public final void initiateNativeCall(String number)
    {
     	try
		{
    		AppCore.getInstance().log(5,"EVENT, phone InitiateNativeCall");
    				
			Intent dialIntent;
			
    		//test if CALL_PHONE permission is available
			if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
			{
				dialIntent = new Intent(Intent.ACTION_CALL);
			}
			else
			{
 				dialIntent = new Intent(Intent.ACTION_DIAL);
			}
			dialIntent.setData(Uri.parse("tel:" + number));
			startActivity(dialIntent);
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone InitiateNativeCall",e);}
    }
   
    /**
     * Voicemail button. Brand 25 shows an add-on menu; brand 16 calls a fixed number;
     * voicemailInMenu opens settings. Otherwise the stored "voicemail" setting, then
     * SipConfig.voicemailNumber, is called, and only when both are empty does a dialog ask for the
     * number.
     */
    public final void voicemailOnClick()
    {
    	try
		{
    	    if (SipConfig.brand==25)
            {
    			try
	            {
    	            
        			int addkcs = 1;
    		        // The sign-out entry is appended only once, found by its label. A null or
    		        // empty addons list shows a toast and no menu.
    		        if (AppCore.addons!=null && AppCore.addons.size()>0)
                	{
                    	if (AppCore.addons==null) addkcs = 0;

                		if (AppCore.addons.size()>0)
                		{
        	        		for (int i=0;i<AppCore.addons.size();i++)
                            {
                				boolean found = ((String)((List)AppCore.addons.get(i)).get(0)).equals(getResources().getString(R.string.kc_sign_out));
    		        			if (found) addkcs = 0;
                            }
                		}
		         		        
                    	if (addkcs == 1)
                    	{
        		        	List AddonList = new ArrayList();
                        	AddonList.add(0,getResources().getString(R.string.kc_sign_out));
                        	AddonList.add(1,"");
                        	AddonList.add(2,"");
                        	AddonList.add(3,"");
                        	AppCore.addons.add(AddonList);
                    	}

                        int size = AppCore.addons.size();
                        AlertDialog.Builder b_addons = new AlertDialog.Builder(this);
                        
                        b_addons.setTitle(getResources().getString(R.string.kc_more_title));
                     	CharSequence[] items = new CharSequence[size];
                 		for (int i=0;i<size;i++)
                        {
                            // Menu labels are field 0 of each add-on entry;
                            // KcMoreItemClickListener gets the chosen index.
                            items[i] = (CharSequence)((List)AppCore.addons.get(i)).get(0);
                        }
                        
                  		b_addons.setItems(items, new KcMoreItemClickListener(this));
                        AlertDialog a_addons = b_addons.create();                    
                        a_addons.show();
                        
                	}
	                else
	                {
	                	showToast(getResources().getString(R.string.kc_err_msg_3));
	                }
	                
                } catch (Throwable e) {AppCore.getInstance().log(2,"phone PickNumberForSMS",e);}
 
            }
    		else if (SipConfig.brand==16) startCallActivity("1099",false);
    		else if (SipConfig.voicemailInMenu) 
    		{
        		if (TabWidget.instance!=null) TabWidget.instance.openSettings("frommenu");
    		}
    		else
        	{
            	// A non-empty saved setting takes priority over SipConfig.voicemailNumber.
            	String vi = AppCore.getInstance().getSetting("voicemail");
        		if (vi!=null && vi.length()>0) startCallActivity(vi,false);
        		else if (SipConfig.getInstance().voicemailNumber!=null && SipConfig.getInstance().voicemailNumber.length()>0) startCallActivity(SipConfig.getInstance().voicemailNumber,false);
        		else
        		{
                    try
                    {
                        String dialogTitle = getResources().getString(R.string.sett_display_name_voicemail);
        	            String dialogMessage = getResources().getString(R.string.voicemail_msg);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        
                        builder.setMessage(dialogMessage);
                        builder.setCancelable(true);
        	            
        	            final EditText userInput = new EditText(this);
        	            LinearLayout linearLayout = new LinearLayout(this);
        	            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        	                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	            linearLayout.setLayoutParams(params);
        	            userInput.setLayoutParams(params);
        	            linearLayout.setPadding(10, 0, 10, 0);
        	            linearLayout.addView(userInput);

        	            builder.setView(linearLayout);
                        
                        // VoicemailSaveListener gets the EditText so it can read the typed number
                        // when OK is pressed.
                        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new VoicemailSaveListener(this,userInput));
                        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new VoicemailCancelListener(this));
                        
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle(dialogTitle);
                        alertDialog.setIcon(R.drawable.dropdown);
                        alertDialog.show();

                        // The layout is set after show() so the shown window spans the full width.
                        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        userInput.setOnFocusChangeListener(new SoftInputFocusListener(this, alertDialog));
                        
                    } catch (Throwable e) {AppCore.getInstance().log(2,"phone SetVoceMailNumber",e);}
        		}
    		}
	        
		} catch (Throwable e) {AppCore.getInstance().log(2,"phone VoicemailOnClick",e);}
    }
    

    /**
     * Shows message as a long toast; any failure is only logged.
     */
    public final void showToast(final String message)
    {
    	try
    	{
        	Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    	} catch (Throwable e) {AppCore.getInstance().log(2,"phone ShowToast",e);}

     }
	       
     /**
      * Brands in the list always open rechargeUrl. Brand 39 opens it with the title "Recharge".
      * Other URLs open unless they start with "*", which shows a dialog whose input goes to
      * CreditRechargeListener.
      */
     public final void creditRecharge()
     {
 		try
 		{
 		 		if (!(
 		                SipConfig.brand==10 ||
 		                SipConfig.brand==24 ||
 		                SipConfig.brand==11 ||
 		                SipConfig.brand==28 ||
 		                SipConfig.brand==27 ||
 		                SipConfig.brand==33 ||
 		                SipConfig.brand==34 ||
 		                SipConfig.brand==40 ||
 		                SipConfig.brand==38 ||
 		                SipConfig.brand==41 ||
 		                SipConfig.brand==42
 		                ))
 		    {
 		    	if (SipConfig.brand==39)
 		    	{
                    AppCore.openUrlWithTitle(this,CallInfo.rechargeUrl,"Recharge");
                    
 		    	}
 		    	else if (CallInfo.rechargeUrl.trim().indexOf("*")!=0)
 		    	{
                    AppCore.openUrl(this,CallInfo.rechargeUrl);
 		    	}
 		    	else
 		    	{
 		            String dialogTitle = getResources().getString(R.string.credit_recharge_title);
 		            String dialogMessage = getResources().getString(R.string.credit_recharge_msg);
 		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		            
 		            builder.setMessage(dialogMessage);
 		            builder.setCancelable(true);
 		            
 		            final EditText userInput = new EditText(this);
 		            LinearLayout linearLayout = new LinearLayout(this);
 		            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
 		                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 		            linearLayout.setLayoutParams(params);
 		            userInput.setLayoutParams(params);
 		            linearLayout.setPadding(10, 0, 10, 0);
 		            linearLayout.addView(userInput);
 
 		            builder.setView(linearLayout);            
 		               
 		            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new CreditRechargeListener(this,userInput));
 		            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CreditRechargeCancelListener(this));
 		            
 		            final AlertDialog alertDialog = builder.create();
 		            alertDialog.setTitle(dialogTitle);
 		            alertDialog.setIcon(R.drawable.dropdown);
 		            alertDialog.show();
 		            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 		    	}
 		    }
 		    else
 		    {
                AppCore.openUrl(this,CallInfo.rechargeUrl);
 		    }

 		} catch (Throwable e) {AppCore.getInstance().log(2,"phone CreditRecharge",e);}
    
     }
        
     /**
      * Opens phone2PhoneUrl unless it starts with "*"; in that case a dialog asks for two numbers,
      * which Phone2PhoneOkListener receives.
      */
     public final void phone2Phone()
     {
 		try
 		{
 			if (CallInfo.phone2PhoneUrl.trim().indexOf("*")!=0)
 		    {
                AppCore.openUrl(this,CallInfo.phone2PhoneUrl);
 		    }
 		    else
 		    {
 		        String dialogTitle = getResources().getString(R.string.phone2phone_title);
 		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		            
 		        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		        View textEntryView = factory.inflate(R.layout.adialog_p2p, (ViewGroup)findViewById(R.id.root_layout));
 		        final EditText userInputA = (EditText) textEntryView.findViewById(R.id.phoneA);
 		        final EditText userInputB = (EditText) textEntryView.findViewById(R.id.phoneB);

 		        builder.setView(textEntryView);
 		                
 		        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new Phone2PhoneOkListener(this,userInputA,userInputB));
 		        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new Phone2PhoneCancelListener(this));
 		               
 		        AlertDialog alertDialog = builder.create();
 		        alertDialog.setTitle(dialogTitle);
 		        alertDialog.setIcon(R.drawable.dropdown);
 		        alertDialog.show();
 		    }

 		} catch (Throwable e) {AppCore.getInstance().log(2,"phone Phone2Phone",e);}   
     }
     
     /**
      * Dials the saved "call_access" number natively when present. Otherwise it lists the string
      * array named by R.string.call_access_list in a spinner dialog whose Save-and-call button is
      * handled by CallAccessSaveListener.
      */
     public final void callAccessNumber()
     {
		try
		{
			callAccess = AppCore.getInstance().getSetting("call_access");
			if (callAccess!=null && callAccess.length()>0)
			{
	      		initiateNativeCall(callAccess);
			}
			else
			{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.callaccess_msg));
                
	            String arrayTag = getResources().getString(R.string.call_access_list).trim();
	            
	        	int resArrayId = 0;
       		 	// The array is resolved by name at runtime; a failed lookup returns 0,
       		 	// getStringArray then throws, and the exception is only logged.
       		 	resArrayId = getResArrayId(arrayTag);

         	   	String[] items = getResources().getStringArray(resArrayId);
		        
               	if (items!=null && items.length>0)
               	{
           	     	String[] itemsShort = new String[items.length];
           	     	for (int i=0; i<items.length; i++)
           	     	{
           	     		if (items[i]!=null && items[i].length()>0)
           	     		{
               	     		// itemsShort keeps the value part: "1234,Central" gives "1234". An
               	     		// item without a comma stays whole, except the "not selected"
               	     		// placeholder at index 0 or 1, which becomes "".
               	     		int offset = items[i].indexOf(",");
               	     		if (offset>=0)
               	     		{
               	     			itemsShort[i] = items[i].substring(0,offset);
               	     		}
               	     		else
               	     		{
               	     			//the "not selected" placeholder in the first items gets an empty value
               	     			if (i<=1 && items[i].equals(getResources().getString(R.string.arrays_not_selected)))
                   	     		{
               	     				itemsShort[i] = "";
                   	     		}
                   	     		else
                   	     		{
                   	     			itemsShort[i] = items[i];
                   	     		}
               	     		}
           	     		}
           	     	}
           	                
                
               	    LinearLayout linearLayout = new LinearLayout(this);
               	    Spinner spinnerView = new Spinner(this);
               	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
               	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               	    linearLayout.setLayoutParams(params);
               	    spinnerView.setLayoutParams(params);
               	    linearLayout.setPadding(10, 0, 10, 0);
                  	          
    		        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
    		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    		        spinnerView.setAdapter(adapter);
    		        
    		        if (callAccess!=null && callAccess.length()>0)
    		        {
    		        	for (int m=0; m<items.length; m++)
         	     		{
    		        		if (callAccess.equals(itemsShort[m]))
		         	     	{
		        		        spinnerView.setSelection(m);
		        		        break;
		         	     	}
         	     		}

    		        }
    		        else
    		        {
    		        	spinnerView.setSelection(0);
    		        }
    		        
                    
               		// The spinner shows the full items, while itemsShort holds their values at the
               		// same indexes for CallAccessSpinnerListener.
               		for (int j=0; j<items.length; j++)
               		{
               			adapter.add(items[j]);
               		}                        
               	    
               	    linearLayout.addView(spinnerView);
                    builder.setView(linearLayout);

                    builder.setPositiveButton(getResources().getString(R.string.btn_save_and_call), new CallAccessSaveListener(this));
                    builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CallAccessCancelListener(this));
                    
                    AlertDialog dialog = builder.create();
                    dialog.setTitle(getResources().getString(R.string.callaccess_title));
                    dialog.setIcon(R.drawable.dropdown);
                    dialog.show();
                    
                    
                    callAccessPending = false;
                    spinnerView.setOnItemSelectedListener(new CallAccessSpinnerListener(this,itemsShort));
               	}
			}

		} catch (Throwable e) {AppCore.getInstance().log(2,"phone CallAccessNumber",e);}     

    }

}
