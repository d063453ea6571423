/*
 * Shows a new-account form and turns what the user types into a registration uri built from the
 * "new_user_reg_uri" setting. onCreate reads that template and makes each field's rows visible
 * when the template contains that field's token. It also prefills the username and email and hands
 * this activity to the create and cancel button listeners. submit copies the inputs into the
 * static fields, validates the visible ones and URL-encodes most values. It then fills the
 * template into uriTemplate, saves some values as settings and starts a RegisterThread. submit
 * dereferences the views looked up in onCreate, so onCreate must run first; both methods catch and
 * log every Throwable instead of throwing.
 */
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.net.URLEncoder;

/**
 * activity for New User Registration 
 * 
 */
public class NewUserReg extends Activity {


	/** YOUR SIPUSERNAME */
	public static String username = "";
	/** YOUR SIPPASSWORD */
	public static String password = "";
	/** YOUR EMAIL ADDRESS */
	public static String email = "";
	/** YOUR FULL NAME */
	public static String fullName = "";
	/** MOBILE NUMBER */
	public static String phoneNumber = "";
	/** YOUR ADDRESS */
	public static String address = "";
	/** YOUR COUNTRY */
	public static String country = "";
	/** YOUR BIRTHDAY */
	public static String birthday = "";
	/** YOUR GENDER */
	public static String gender = "";
	/** FOR PASSWORD RETRIEVAL */
	public static String forgotPasswordQuestion = "";
	/** FOR PASSWORD RETRIEVAL */
	public static String forgotPasswordAnswer = "";
	/** URI FOR REGISTRATION */
	public static String uriTemplate = "";
	
	// textfields
	public EditText usernameEdit = null;
	/**
	 * The edit fields stay null until onCreate looks them up; a submit call before that throws
	 * inside its try and is only logged.
	 */
	public EditText passwordEdit = null;
	public EditText emailEdit = null;
	public EditText fullNameEdit = null;
	public EditText phoneNumberEdit = null;
	public EditText addressEdit = null;
	public EditText countryEdit = null;
	public EditText birthdayEdit = null;
	public EditText genderEdit = null;
	public EditText forgotPasswordQuestionEdit = null;
	public EditText forgotPasswordAnswerEdit = null;
	
	// layouts - dynamically show/hide
	// the layout that contains entire row
	public LinearLayout usernameLabelLayout = null;
	/**
	 * Each field has a label row and an input row; onCreate makes both visible together, but
	 * submit tests only the input row's visibility to decide whether to check that field.
	 */
	public LinearLayout usernameLayout = null;
	public LinearLayout passwordLabelLayout = null;
	public LinearLayout passwordLayout = null;
	public LinearLayout emailLabelLayout = null;
	public LinearLayout emailLayout = null;
	public LinearLayout fullNameLabelLayout = null;
	public LinearLayout fullNameLayout = null;
	public LinearLayout phoneNumberLabelLayout = null;
	public LinearLayout phoneNumberLayout = null;
	public LinearLayout addressLabelLayout = null;
	public LinearLayout addressLayout = null;
	public LinearLayout countryLabelLayout = null;
	public LinearLayout countryLayout = null;
	public LinearLayout birthdayLabelLayout = null;
	public LinearLayout birthdayLayout = null;
	public LinearLayout genderLabelLayout = null;
	public LinearLayout genderLayout = null;
	public LinearLayout forgotPasswordQuestionLabelLayout = null;
	public LinearLayout forgotPasswordQuestionLayout = null;
	public LinearLayout forgotPasswordAnswerLabelLayout = null;
	public LinearLayout forgotPasswordAnswerLayout = null;
	/**
	 * Made visible in onCreate only when the privacy_policy_uri string is non-empty after
	 * trimming; while visible, submit refuses to go on until privacyPolicyCheckBox is checked.
	 */
	public LinearLayout privacyPolicyLayout = null;
	
	// checkboxes
	public CheckBox privacyPolicyCheckBox = null;
	
	// handlers
	public Handler handler = new NewUserRegHandler(this);
	
	/**
	 * read phoneNumber on your device
	 * @return phoneNumber (remove all characters "-" and "+")
	 */
    private String readPhoneNumber() {
    	// A null or empty number from the telephony service, or any
    	// exception such as a missing permission, gives "". Example: "+36-1-234" becomes "361234".
    	try {
    		// If the service lookup returns null, the call below throws a NullPointerException,
    		// which the catch turns into an empty result.
    		TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

			String mPhoneNumber = tMgr.getLine1Number();
			if (mPhoneNumber == null || mPhoneNumber.length() <= 0) return "";
			// Trimming happens before the removals, so only outer whitespace goes: "+1 555-01"
			// becomes "1 55501", with the inner space kept.
			mPhoneNumber = mPhoneNumber.trim();
			mPhoneNumber = mPhoneNumber.replace("-", "");
			mPhoneNumber = mPhoneNumber.replace("+", "");
			return mPhoneNumber;
		} catch (Throwable e) {
			// Failures are logged rather than rethrown, so callers can test the result's length
			// without a null check.
			AppCore.getInstance().log(2, "newusereg GetSimNumber", e);
			return "";
		}
    }
    
    /**
     * validates the input, builds the registration uri and starts RegisterThread
     */
    public final void submit() {
    	// Any exception in the steps below is logged under "newusereg create"; nothing is saved
    	// and no thread is started unless the code reaches those steps.
    	try{
    		// read input
			NewUserReg.username = usernameEdit.getText().toString().trim();
			NewUserReg.password = passwordEdit.getText().toString().trim();
			NewUserReg.email = emailEdit.getText().toString().trim();
			NewUserReg.fullName = fullNameEdit.getText().toString().trim();
			NewUserReg.phoneNumber = phoneNumberEdit.getText().toString().trim();
			NewUserReg.address = addressEdit.getText().toString().trim();
			NewUserReg.country = countryEdit.getText().toString().trim();
			NewUserReg.birthday = birthdayEdit.getText().toString().trim();
			NewUserReg.gender = genderEdit.getText().toString().trim();
			NewUserReg.forgotPasswordQuestion = forgotPasswordQuestionEdit.getText().toString().trim();
			NewUserReg.forgotPasswordAnswer = forgotPasswordAnswerEdit.getText().toString().trim();
			
			// A visible username must be non-empty, at least 4 characters (err_msg_9 is shown with
			// " 4" appended) and made only of letters, digits, '_' and '-', at most 120 of them.
			// Example: "ab" fails the length test and "john.doe" fails the pattern because of the
			// dot.
			if (usernameLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.username==null || NewUserReg.username.length()<=0 ){
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_4), Toast.LENGTH_LONG).show();
					return;
				}
				if (NewUserReg.username.length()<4){
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_9)+" "+Integer.toString(4), Toast.LENGTH_LONG).show();
					return;
				}
				if (!NewUserReg.username.matches("^[A-Za-z0-9_-]{2,120}$")) {
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_10), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// A visible password goes through the same three checks as the username, with
			// err_msg_5, err_msg_11 and err_msg_12; "abc" fails at the 4-character minimum.
			if (passwordLayout.getVisibility() == View.VISIBLE){
				if (NewUserReg.password==null || NewUserReg.password.length()<=0){
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_5), Toast.LENGTH_LONG).show();
					return;
				}
				if (NewUserReg.password.length()<4) {
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_11)+" "+Integer.toString(4), Toast.LENGTH_LONG).show();
					return;
				}
				if (!NewUserReg.password.matches("^[A-Za-z0-9_-]{2,120}$")) {
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_12), Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (emailLayout.getVisibility() == View.VISIBLE) {
				if(NewUserReg.email!=null && NewUserReg.email.length()>0){
					if(!NewUserReg.email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9|-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
						Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_8), Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			// Full name takes any text; only a null fallback is applied here, and its characters
			// are escaped by URL encoding further down.
			if (fullNameLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.fullName == null) {
					NewUserReg.fullName = "";
				}
			}
			// A bad phone number is blanked instead of rejected, so submission still goes ahead:
			// "06-123" contains '-' and becomes "", while "+36123" (3 to 25 digits or '+') is
			// kept.
			if (phoneNumberLayout.getVisibility() == View.VISIBLE) {
				if ((NewUserReg.phoneNumber==null 
						|| NewUserReg.phoneNumber.length()<=0)
							|| !(NewUserReg.phoneNumber.matches("^[0-9+]{3,25}$"))) {
					NewUserReg.phoneNumber = "";
				}
			}
			// Uses the same more-than-one-character test as onCreate, where that test hides the
			// phone row and prefills the username.
			if ((readPhoneNumber()).length() > 1) {
				// the device's own number is the one sent (its row is hidden in onCreate)
				NewUserReg.phoneNumber = readPhoneNumber();
			}
			// Address is optional; when typed it may be at most 240 characters, using letters,
			// digits, space, '.', ',', ';' and '-'. Any other character shows err_msg_16.
			if (addressLayout.getVisibility() == View.VISIBLE) {
				if(NewUserReg.address!=null && NewUserReg.address.length()>0){
					if (NewUserReg.address.length()>240) {
						Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_16), Toast.LENGTH_LONG).show();
						return;
					}
					boolean match = true;
					for (int i=0; i<NewUserReg.address.length(); i++){
						if (!Character.isDigit(NewUserReg.address.charAt(i))&&
							!Character.isLetter(NewUserReg.address.charAt(i))&&
							!(NewUserReg.address.charAt(i)==' ')&&
							!(NewUserReg.address.charAt(i)=='.')&&
							!(NewUserReg.address.charAt(i)==',')&&
							!(NewUserReg.address.charAt(i)==';')&&
							!(NewUserReg.address.charAt(i)=='-')){
							match = false;
							break;
						}
					}
					if (!match) {
						Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_16), Toast.LENGTH_LONG).show();
						return;
					}
					// Splitting on single spaces and joining with "%20" encodes the spaces by
					// hand: "12 Oak St." becomes "12%20Oak%20St.", and a double space gives an
					// empty part, so "%20%20".
					String[] addressParts = address.split(" ");
					for (int i=0; i<addressParts.length; i++){
						addressParts[i] = addressParts[i].trim();
					}
					address = addressParts[0];
					for (int i=1; i<addressParts.length; i++){
						address += "%20" + addressParts[i].trim();
					}
				} else {
					NewUserReg.address = "";
				}
			}
			// Country, birthday, gender and the two recovery fields take free text; besides this
			// null fallback their only processing is the URL encoding below.
			if (countryLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.country == null) {
					NewUserReg.country = "";
				}
			}
			if (birthdayLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.birthday == null) {
					NewUserReg.birthday = "";
				}
			}
			if (genderLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.gender == null) {
					NewUserReg.gender = "";
				}
			}
			if (forgotPasswordQuestionLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.forgotPasswordQuestion == null) {
					NewUserReg.forgotPasswordQuestion = "";
				}
			}
			if (forgotPasswordAnswerLayout.getVisibility() == View.VISIBLE) {
				if (NewUserReg.forgotPasswordAnswer == null) {
					NewUserReg.forgotPasswordAnswer = "";
				}
			}
			// This check comes last, so a form with both a bad field and an unchecked box reports
			// the field error first.
			if (privacyPolicyLayout.getVisibility() == View.VISIBLE) {
				if (!privacyPolicyCheckBox.isChecked()) {
					Toast.makeText(NewUserReg.this, getResources().getString(R.string.err_msg_privacy_policy), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// If this setting is null, template.trim() throws and the outer catch logs it, so no
			// uri is built.
			String template = AppCore.getInstance().getSetting("new_user_reg_uri");
			// A template whose trimmed text starts with '*' loses its first character here, as in
			// "*reg?u=USERNAME" becoming "reg?u=USERNAME"; the star itself never reaches the uri.
			if (template.trim().indexOf("*") == 0) {
				template = template.substring(1);
			}
			
			// The one-argument encoder uses the platform default charset, which is UTF-8 on
			// Android. Spaces become '+', so "Ann Lee" becomes "Ann+Lee" and a phone "+36123"
			// becomes "%2B36123". Username and password are not encoded; when their rows are
			// visible, the patterns above allow only characters that need no escaping.
			fullName = URLEncoder.encode(fullName);
			phoneNumber = URLEncoder.encode(phoneNumber);
			// address is left as it is: its spaces are already %20, and encoding would make them %2520
			country = URLEncoder.encode(country);
			birthday = URLEncoder.encode(birthday);
			gender = URLEncoder.encode(gender);
			forgotPasswordQuestion = URLEncoder.encode(forgotPasswordQuestion);
			forgotPasswordAnswer = URLEncoder.encode(forgotPasswordAnswer);
			
			// Each token is replaced in its bracketed form first and then bare, so "[USERNAME]"
			// and "USERNAME" both get filled and no brackets are left. USERNAME must be filled
			// before NAME, because NAME is part of it, and the FORGOTPASSWORD tokens before PASSWORD.
			uriTemplate = template.replace("[USERNAME]", NewUserReg.username);
			uriTemplate = uriTemplate.replace("USERNAME", NewUserReg.username);
			uriTemplate = uriTemplate.replace("FORGOTPASSWORDQUESTION", NewUserReg.forgotPasswordQuestion);
			uriTemplate = uriTemplate.replace("FORGOTPASSWORDANSWER", NewUserReg.forgotPasswordAnswer);
			uriTemplate = uriTemplate.replace("[PASSWORD]", NewUserReg.password);
			uriTemplate = uriTemplate.replace("PASSWORD", NewUserReg.password);
			uriTemplate = uriTemplate.replace("[MAIL]", NewUserReg.email);
			uriTemplate = uriTemplate.replace("MAIL", NewUserReg.email);
			uriTemplate = uriTemplate.replace("[NAME]", NewUserReg.fullName);
			uriTemplate = uriTemplate.replace("NAME", NewUserReg.fullName);
			uriTemplate = uriTemplate.replace("[PHONE]", NewUserReg.phoneNumber);
			uriTemplate = uriTemplate.replace("PHONE", NewUserReg.phoneNumber);
			uriTemplate = uriTemplate.replace("[ADDRESS]", NewUserReg.address);
			uriTemplate = uriTemplate.replace("ADDRESS", NewUserReg.address);
			// COUNTRY, BIRTHDAY, GENDER and DEVICEID are replaced only in their bare form, so
			// "[COUNTRY]" in the template would keep its brackets around the value.
			uriTemplate = uriTemplate.replace("COUNTRY", NewUserReg.country);
			uriTemplate = uriTemplate.replace("BIRTHDAY", NewUserReg.birthday);
			uriTemplate = uriTemplate.replace("GENDER", NewUserReg.gender);
			// DEVICEID is filled from SipConfig even though the form has no field for it and
			// onCreate does not check for this token.
			uriTemplate = uriTemplate.replace("DEVICEID", SipConfig.getInstance().getDeviceId());
			// A "[CREDIT]" token is filled only for SipConfig.brand 38; with any other brand it
			// stays in the uri as written.
			if (SipConfig.brand == 38) {
				uriTemplate = uriTemplate.replace("[CREDIT]", "0.1");
			}
			
			// Each value is saved only when non-empty, so an empty field leaves the earlier saved
			// setting as it was. The saved email is what onCreate prefills next time.
			if(NewUserReg.email!=null && NewUserReg.email.length()>0){
				AppCore.getInstance().setSetting("email", NewUserReg.email);
			}
			if(NewUserReg.fullName!=null && NewUserReg.fullName.length()>0){
				// fullName is URL-encoded by now: the typed name is stored
				AppCore.getInstance().setSetting("displayname", fullNameEdit.getText().toString().trim());
			}
			if(NewUserReg.username!=null && NewUserReg.username.length()>0){
				AppCore.getInstance().setSetting("sipusername", NewUserReg.username);
			}
			if(NewUserReg.password!=null && NewUserReg.password.length()>0){
				AppCore.getInstance().setSetting("password", NewUserReg.password);
			}
			
			// The thread is given this activity; submit does not wait for it and returns right
			// after starting it.
			RegisterThread connectRegisterThread = new RegisterThread(NewUserReg.this);
			connectRegisterThread.start();
			
			// Settings.instance is null unless a Settings screen has set it; when present, it is
			// asked to refresh after the writes above.
			if (Settings.instance!=null) {
				Settings.instance.refresh();
			}
			
			// the password is masked in the logged uri
			String loggedUri = NewUserReg.password.length() > 0 ? uriTemplate.replace(NewUserReg.password, "****") : uriTemplate;
			AppCore.getInstance().log(4, "EVENT, NewUserReg uri: " + loggedUri);
    	}catch(Throwable e){
    		// The tag matches the one onCreate uses, so both sources of error appear under
    		// "newusereg create" in the log.
    		AppCore.getInstance().log(2, "newusereg create", e);
		}
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Only forwards the change to the superclass; any exception it raises is logged instead of
	    // reaching the system.
	    try {
	    	super.onConfigurationChanged(newConfig);	        
		} catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg onConfigurationChanged", e);
		}
	}
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Setup runs inside one try: an exception at any step skips the rest, so later views and
    	// listeners stay unset and the failure is only logged.
    	try {
    		super.onCreate(savedInstanceState); 
	        AppCore.initActivity(this);
	      	
        	setContentView(R.layout.new_user_reg);
        	AppCore.applyActivityStyle(this);
        	AppCore.getInstance().registerActivity(this);
        	
        	// Label views are local; only their text is set, further below.
        	TextView usernameLabel = (TextView) findViewById(R.id.username_label);
			TextView passwordLabel = (TextView) findViewById(R.id.password_label);
			TextView emailLabel = (TextView) findViewById(R.id.email_label);
			TextView fullNamelabel = (TextView) findViewById(R.id.full_name_label);
			TextView phoneNumberLabel = (TextView) findViewById(R.id.phone_number_label);
			TextView addressLabel = (TextView) findViewById(R.id.address_label);
			TextView countryLabel = (TextView) findViewById(R.id.country_label);
			TextView birthdayLabel = (TextView) findViewById(R.id.birthday_label);
			TextView genderLabel = (TextView) findViewById(R.id.gender_label);
			TextView forgotPasswordQuestionLabel = (TextView) findViewById(R.id.forgotpasswordquestion_label);
			TextView forgotPasswordAnswerLabel = (TextView) findViewById(R.id.forgotpasswordanswer_label);
			
			privacyPolicyCheckBox = (CheckBox) findViewById(R.id.privacy_policy);
			
			usernameLabelLayout = (LinearLayout) findViewById(R.id.layout_username_label);
			usernameLayout = (LinearLayout) findViewById(R.id.layout_username);
			passwordLabelLayout = (LinearLayout) findViewById(R.id.layout_password_label);
			passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
			emailLabelLayout = (LinearLayout) findViewById(R.id.layout_email_label);
			emailLayout = (LinearLayout) findViewById(R.id.layout_email);
			fullNameLabelLayout = (LinearLayout) findViewById(R.id.layout_fullname_label);
			fullNameLayout = (LinearLayout) findViewById(R.id.layout_fullname);
			phoneNumberLabelLayout = (LinearLayout) findViewById(R.id.layout_phonenr_label);
			phoneNumberLayout = (LinearLayout) findViewById(R.id.layout_phonenr);
			addressLabelLayout = (LinearLayout) findViewById(R.id.layout_address_label);
			addressLayout = (LinearLayout) findViewById(R.id.layout_address);
			countryLabelLayout = (LinearLayout) findViewById(R.id.layout_country_label);
			countryLayout = (LinearLayout) findViewById(R.id.layout_country);
			birthdayLabelLayout = (LinearLayout) findViewById(R.id.layout_birthday_label);
			birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);
			genderLabelLayout = (LinearLayout) findViewById(R.id.layout_gender_label);
			genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
			forgotPasswordQuestionLabelLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordquestion_label);
			forgotPasswordQuestionLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordquestion);
			forgotPasswordAnswerLabelLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordanswer_label);
			forgotPasswordAnswerLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordanswer);
			privacyPolicyLayout = (LinearLayout) findViewById(R.id.layout_privacy_policy);
			
			// The template is scanned with plain substring searches, so one token can show several
			// rows. Example: "u=USERNAME&q=FORGOTPASSWORDQUESTION" shows the username, full name
			// (NAME is inside USERNAME), password and question rows. An empty or null template
			// leaves every row as the layout defines it.
			String template = AppCore.getInstance().getSetting("new_user_reg_uri");
			if (template!=null && template.length()>0) {
				if (template.indexOf("USERNAME")>=0) {
					usernameLabelLayout.setVisibility(View.VISIBLE);
					usernameLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("PASSWORD")>=0) {
					passwordLabelLayout.setVisibility(View.VISIBLE);
					passwordLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("MAIL")>=0) {
					emailLabelLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("NAME")>=0) {
					fullNameLabelLayout.setVisibility(View.VISIBLE);
					fullNameLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("PHONE")>=0) {
					phoneNumberLabelLayout.setVisibility(View.VISIBLE);
					phoneNumberLayout.setVisibility(View.VISIBLE);
				}
				// This test runs after the PHONE test, so a readable device number hides the phone
				// rows even when the template asks for PHONE; submit then sends the device number.
				if ((readPhoneNumber()).length() > 1) {
					phoneNumberLabelLayout.setVisibility(View.GONE);
					phoneNumberLayout.setVisibility(View.GONE);
				}
				if (template.indexOf("ADDRESS")>=0) {
					addressLabelLayout.setVisibility(View.VISIBLE);
					addressLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("COUNTRY")>=0) {
					countryLabelLayout.setVisibility(View.VISIBLE);
					countryLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("BIRTHDAY")>=0) {
					birthdayLabelLayout.setVisibility(View.VISIBLE);
					birthdayLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("GENDER")>=0) {
					genderLabelLayout.setVisibility(View.VISIBLE);
					genderLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("FORGOTPASSWORDQUESTION")>=0) {
					forgotPasswordQuestionLabelLayout.setVisibility(View.VISIBLE);
					forgotPasswordQuestionLayout.setVisibility(View.VISIBLE);
				}
				if (template.indexOf("FORGOTPASSWORDANSWER")>=0) {
					forgotPasswordAnswerLabelLayout.setVisibility(View.VISIBLE);
					forgotPasswordAnswerLayout.setVisibility(View.VISIBLE);
				}
			}
		    
		    // The link is built as an HTML anchor, and LinkMovementMethod makes it respond to taps
		    // inside the TextView.
		    String privacyPolicyUrl = getResources().getString(R.string.privacy_policy_uri).trim();
		    if (privacyPolicyUrl!=null && privacyPolicyUrl.length()>0) {
		    	privacyPolicyLayout.setVisibility(View.VISIBLE);
	    		String uriString = "<a href=\"" + privacyPolicyUrl + "\">" + getResources().getString(R.string.privacy_policy) + "</a>";
	    		((TextView)findViewById(R.id.privacy_policy_label)).setMovementMethod(LinkMovementMethod.getInstance());
				((TextView)findViewById(R.id.privacy_policy_label)).setText(Html.fromHtml(uriString));
		    } 
			
			Button create = (Button) findViewById(R.id.create);
			Button cancel = (Button) findViewById(R.id.cancel);
			
			// Only username and password get the "*" prefix; these are the two fields submit
			// refuses when empty.
			usernameLabel.setText("*"+getResources().getString(R.string.username));
			passwordLabel.setText("*"+getResources().getString(R.string.password));
			emailLabel.setText(getResources().getString(R.string.email));
			fullNamelabel.setText(getResources().getString(R.string.full_name));
			phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
			addressLabel.setText(getResources().getString(R.string.address));
			countryLabel.setText(getResources().getString(R.string.country));
			birthdayLabel.setText(getResources().getString(R.string.birthday));
			genderLabel.setText(getResources().getString(R.string.gender));
			forgotPasswordQuestionLabel.setText(getResources().getString(R.string.forgotpasswordquestion));
			forgotPasswordAnswerLabel.setText(getResources().getString(R.string.forgotpasswordanswer));
			
			// These lookups must happen before submit can run, because submit reads every one of
			// these fields without a null check.
			usernameEdit = (EditText) findViewById (R.id.username);
			passwordEdit = (EditText) findViewById (R.id.password);
			emailEdit = (EditText) findViewById (R.id.email);
			fullNameEdit = (EditText) findViewById(R.id.full_name);
			phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
			addressEdit = (EditText) findViewById(R.id.address);
			countryEdit = (EditText) findViewById(R.id.country);
			birthdayEdit = (EditText) findViewById(R.id.birthday);
			genderEdit = (EditText) findViewById(R.id.gender);
			forgotPasswordQuestionEdit = (EditText) findViewById(R.id.forgotpasswordquestion);
			forgotPasswordAnswerEdit = (EditText) findViewById(R.id.forgotpasswordanswer);
			
			// A device number longer than one character is offered as the username; once trimmed
			// and stripped of '+' and '-', it is digits only when the service returns only those
			// characters.
			String phNumber = readPhoneNumber();
			if (phNumber.length() > 1) {
				usernameEdit.setText(phNumber);
			}
			// With useDeviceIdAsUsername set, the device id fills the username only when no phone
			// number was read. In both cases the field is locked: disabled, with no key listener
			// and no focus.
			if (SipConfig.useDeviceIdAsUsername) {
				if (phNumber.length() <= 0) {
					TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
					if (tMgr!=null) phNumber = tMgr.getDeviceId();
					if (phNumber!=null && phNumber.length() > 0) {
						usernameEdit.setText(phNumber);
					}
				}
				usernameEdit.setEnabled(false); 
				usernameEdit.setKeyListener(null);
				usernameEdit.setFocusable(false);
				usernameEdit.setFocusableInTouchMode(false);
			}
			// The saved "email" setting, which submit writes, prefills the email field, so a
			// repeat visit shows the last address entered.
			if (AppCore.getInstance().getSetting("email")!=null  && AppCore.getInstance().getSetting("email").length()>0) {
				emailEdit.setText(AppCore.getInstance().getSetting("email"));
			}
			
			// Both listeners receive this activity; they are attached last, so a failure earlier
			// in onCreate leaves the buttons without handlers.
			create.setOnClickListener(new CreateClickListener(this));
			cancel.setOnClickListener(new CancelClickListener(this));
			
    	} catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg create", e);
		}
    }
    
    /**
     * The lifecycle callbacks below only call the superclass and log the event. This log overload
     * takes the message first and the level second, unlike the error calls.
     */
    @Override
    protected void onDestroy() {
    	try {
    		super.onDestroy();
    		AppCore.getInstance().log("EVENT, newusereg destroyed", 5);
    	}catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg onDestroy", e);
		}
    }
    
    @Override
    protected void onPause() {
    	try {
    		super.onPause();
    		AppCore.getInstance().log("EVENT, newusereg paused", 5);
    	}catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg onPause", e);
		}
    }
    
    @Override
    protected void onRestart() {
    	try {
    		super.onRestart();
    		AppCore.getInstance().log("EVENT, newusereg restarted", 5);
    	}catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg onRestart", e);
		}
    }
    
    @Override
    protected void onResume() {
    	try {
    		super.onResume();
    		AppCore.getInstance().log("EVENT, newusereg resumed", 5);
    	}catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg onResume", e);
		}
    }
    
    @Override
    protected void onStop() {
    	try {
    		super.onStop();
    		AppCore.getInstance().log("EVENT, newusereg stopped", 5);
    	}catch (Throwable e) {
			AppCore.getInstance().log(2, "newusereg onStop", e);
		}
    }
    
    @Override
    public void onUserInteraction() {
    	try {
    		// Any touch or key on this screen stores the current time from SipConfig.now() in
    		// PhoneService.lastUserInteraction; a failure is logged at level 3, not 2.
    		PhoneService.lastUserInteraction = SipConfig.now();
		}catch (Throwable e) {
			AppCore.getInstance().log(3, "newusereg onUserInteraction", e);
		}
	}
    
}
