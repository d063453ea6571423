// Account and provider values of the active account (credentials, call mode, provider request templates), filled by load().
package com.talravik.globaltalk.GUI;

import com.lanmelio.mizudroid.sipstack.SipConfig;

/**
 * All fields are static and shared by every caller; they hold empty strings and false until load()
 * runs, and they keep their values until the next load.
 */
public final class CallInfo
{
	public static String username="";
	public static String password="";
	public static String server="";
	public static String altServer="";
	public static String altUsername="";
	public static String altPassword="";
	public static String callMode="";			// "0" VoIP, "1" VoIP or ask, "2" callback when offline, "3" VoIP or callback, "4" callback
	public static String messagingMode="";		// "1" SMS, "2" chat, "0" ask
	public static String accessNumber="";
	public static String callbackUrl="";
	public static String rechargeUrl="";
	public static String phone2PhoneUrl="";
	public static String smsUrl="";
	public static String ratingUrl="";			// rating request template, sent after an outgoing dial
	public static boolean clearBeforeDial=false;

	private CallInfo()
	{
	}

	// Fills the values from the active account's settings, with the brand defaults of SipConfig where a setting is empty
	public static void load()
	{
		try
		{
			SipConfig.getInstance();
			// kc_*: the credentials the brand-25 provisioning (Phone.kcGetProvisioning) stores
			username=value("kc_sipusername", value("sipusername", value("username", "")));
			password=value("kc_sippassword", value("password", ""));
			server=value("serveraddress_orig", value("serveraddress_user", ""));
			altServer=value("upperserver", "");
			altUsername=value("sipusername_talktalknow", "");
			altPassword=value("password_talktalknow", "");
			callMode=value("callmode", "");	// unset: Phone.callOnClick places the VoIP call
			messagingMode=value("messagingmode", "");
			accessNumber=value("accessnumber", "");
			callbackUrl=value("callbackurl", SipConfig.callbackUrl);
			rechargeUrl=value("rechargeurl", SipConfig.rechargeUrl);
			phone2PhoneUrl=value("p2purl", SipConfig.phoneToPhoneUrl);
			smsUrl=value("smsurl", SipConfig.smsUrl);
			ratingUrl=value("ratingurl", SipConfig.ratingUrl);
			// Only the exact text true turns this on; True, 1 or an unset key leave it false.
			clearBeforeDial=value("clearbeforedial", "").equals("true");
			// Only 0 turns proximity off; any other value, including an unset key, gives 1.
			SipConfig.getInstance().proximitySetting=value("proximity", "").equals("0") ? 0 : 1;
			// Shown by default; only 0 sets it false.
			SipConfig.getInstance().showWhenLocked=!value("showwhenlocked", "").equals("0");
			AppCore.getInstance().log(5, "EVENT, callinfo load user "+username+" server "+server+" callmode "+callMode);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "callinfo load", e);
		}
	}

	private static String value(String key, String def)
	{
		String v=AppCore.getInstance().getSetting(key);
		// Null and empty both count as missing, and a null default becomes an empty string, so the
		// result is never null.
		if (v==null || v.length()<=0) return def==null ? "" : def;
		return v;
	}
}
