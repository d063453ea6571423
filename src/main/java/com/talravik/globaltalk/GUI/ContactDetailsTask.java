/*
 * Works out who the other party of the current call is. In the background it fills the static
 * Call.contactName and Call.callId from a speed-dial entry or from the contacts and loads the
 * contact's photo; on the UI thread it writes the name, number, photo and incoming display text
 * into the call screen. The call field must be set before execute, or onPostExecute skips all
 * screen work. Between steps, isCancelled is checked and null is returned on cancellation, which
 * also stops the screen update; after a screen update the two statics are reset to empty strings.
 */
package com.talravik.globaltalk.GUI;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipEngine;

import java.util.List;

//######################################################################
//### ContactDetailsTask
//######################################################################

final class ContactDetailsTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Must be assigned before the task runs; while it is null, the lookup still happens but the
     * screen is not updated.
     */
    Call call = null;
    /**
     * Photo loaded in the background and read in onPostExecute; it stays null when no contact id
     * is found or loading fails.
     */
    Bitmap contactImage = null;
    
    /**
     * Returns "ok" when the lookup ends, even after a logged error, and returns null only on
     * cancellation; the speed-dial returns skip the contacts lookup and the photo.
     */
    private String loadContactInfo()

    {

        try
        
        {
            SipEngine.ensureStarted();

            if (isCancelled()) return null;
	           
	        if (SipConfig.brand==25)
	        {
	            // A call started from speed dial returns at once, with no name or id lookup and no
	            // photo.
	            if (Call.initiatedFrom!=null && Call.initiatedFrom.equals("speeddial")) return "ok";
	
	    		// A one- or two-character numeric dial string is treated as an index into
	    		// AppCore.speedDials, and the name is taken from element 2. For example, "7" reads
	    		// AppCore.speedDials.get(7).
	    		if (Call.lastDialedNumber.length()<=2 && AppCore.isNumeric(Call.lastDialedNumber))
	            {
	                int idx = Integer.parseInt(Call.lastDialedNumber.trim());
	                // Indexes out of range, and entries with an empty name, fall through to the
	                // contacts lookup below; "12" with only ten speed dials does so.
	                if (idx>=0 && idx<AppCore.speedDials.size())
	                {
	                    List<String> contact = AppCore.speedDials.get(idx);
	                    String name = contact.get(2);
	                    if (name!=null && name.length()>0)
	                    {
	                        Call.contactName=name;
	                        return "ok";
	                    }                
	                }
	            }
	        }
	        
	        if (isCancelled()) return null;

            // Each value is looked up only while it is empty, so values already set on Call are
            // kept.
            if (Call.contactName==null || Call.contactName.length()<=0) Call.contactName=Call.getContactNameFromNumber(Call.phoneNumber,true);

            if (isCancelled()) return null;

            if (Call.callId==null || Call.callId.length()<=0) Call.callId=Call.getContactIdFromNumber(Call.phoneNumber);

            if (isCancelled()) return null;

            // The photo is fetched by the contact id parsed as a long; a non-numeric callId
            // throws, and the catch logs it and leaves contactImage null.
            if (Call.callId!=null && Call.callId.length()>0) contactImage = Call.getBitmapFromId(Long.parseLong(Call.callId));                                                    

            if (isCancelled()) return null;
    		            
        }
         catch (Throwable _ex) {  AppCore.getInstance().log(2,"contactdetails GetContactsThread", _ex); }
        
		return "ok";
    }  

    /**
     * Runs on the background thread; params is not read.
     */
    protected Object doInBackground(Object... params)
    {
        return loadContactInfo();
    }
    
    protected void onPostExecute(Object result)

	{	String res = (String)result;

        try
        {
            // The UI is updated only when the call screen is visible, call is set, and the task was
            // not cancelled.
            if (PhoneService.callActivityVisible && call!=null && res!=null)
            {
                TextView text = (TextView)Call.instance.findViewById(R.id.calledcaller);
                // Shows "name (number)" when the contact name differs from the number, for example
                // "Home (5551234)", and only the number otherwise.
                if (!Call.phoneNumber.equals(Call.contactName)) text.setText(Call.contactName+" ("+Call.phoneNumber+")");
                else text.setText(Call.phoneNumber);

                ImageView img = (ImageView)Call.instance.findViewById(R.id.contact_image);
                // The loaded photo is used only with a non-empty callId and a bitmap; otherwise
                // the default contact image is shown.
                if (Call.callId!=null && Call.callId.length()>0 && contactImage!=null)
                {
                    img.setImageBitmap(contactImage);
                    AppCore.getInstance().log("EVENT, call contact image id retrieved",4);
                }
                else
                {
                    img.setImageResource(R.drawable.default_contact_img);
                    AppCore.getInstance().log("EVENT, call contact image id not found",4);
                }
                
                // callerName is looked up again with the false flag instead of copying
                // contactName.
                PhoneService.callerName = Call.getContactNameFromNumber(Call.phoneNumber,false);

                if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
                {
                    String incomingdisplay="";
                    // Only for a callType of "incomming" is the display string read from the SIP
                    // stack; for other calls it stays empty and the contact name is used.
                    if (Call.callType.equals("incomming")) incomingdisplay = PhoneService.instance.sipStack.getIncomingDisplay();

                    if (incomingdisplay!=null && incomingdisplay.length()>1)
                    {
                        // Text before a first dash past index 0 is trimmed, dropped and removed
                        // from the rest, then anything up to a further dash is dropped:
                        // "100-Reception" gives "Reception", and "100-Desk-Reception" also gives
                        // "Reception".
                        int pos1 = incomingdisplay.indexOf("-",0);
                        if (pos1>0)
                        {
                            String num = incomingdisplay.substring(0, pos1).trim();
                            incomingdisplay = incomingdisplay.substring(pos1+1,incomingdisplay.length()).replace(num,"").trim();
                        }
                        int pos2 = incomingdisplay.indexOf("-",0);
                        if (pos2>0) incomingdisplay = incomingdisplay.substring(pos2+1,incomingdisplay.length()).trim();
                    }
                    
                    TextView number = (TextView)Call.instance.findViewById(R.id.otherparty_number);
                    TextView display = (TextView)Call.instance.findViewById(R.id.otherparty_name);
                    TextView contact = (TextView)Call.instance.findViewById(R.id.otherparty_name_fromcontacts);

                    number.setText(Call.phoneNumber);

                    // The name line prefers a display string longer than one character that
                    // differs from the number, then a contact name that differs from the number;
                    // if neither applies, its visibility is left unchanged.
                    if (incomingdisplay!=null && incomingdisplay.length()>1 && !Call.phoneNumber.equalsIgnoreCase(incomingdisplay)) {display.setVisibility(View.VISIBLE); display.setText(incomingdisplay);}
                    else if (!Call.phoneNumber.equalsIgnoreCase(Call.contactName)) {display.setVisibility(View.VISIBLE); display.setText(Call.contactName);}
                    
                    // The bracketed contact name is shown as an extra line only when a display
                    // string is present and the contact name differs from both it and the number.
                    if (incomingdisplay!=null && incomingdisplay.length()>1 && Call.contactName!=null && Call.contactName.length()>0 && !Call.phoneNumber.equalsIgnoreCase(Call.contactName) && !Call.contactName.equalsIgnoreCase(incomingdisplay)) {contact.setVisibility(View.VISIBLE); contact.setText("("+Call.contactName+")");}
                }
                    
                Call.contactName = "";
                Call.callId = "";
            }
        }
         catch (Throwable _ex) {  AppCore.getInstance().log(2,"contactdetails onPostExecute", _ex); }
	}   
}
