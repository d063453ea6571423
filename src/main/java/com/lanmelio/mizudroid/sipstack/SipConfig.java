// The SIP stack configuration: brand defaults (SettingsInitializer), GUI switches, small helpers and the stack's runtime state.
package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.provider.Settings;

import com.talravik.globaltalk.GUI.AppCore;

import java.util.Random;
import java.util.UUID;

/**
 * Holds one shared object through getInstance() and many static fields. The static fields start at
 * "", false or 0 and keep those values until the first getInstance() runs SettingsInitializer on
 * the new object.
 */
public final class SipConfig
{
	/**
	 * Set only after the defaults are applied, inside the synchronized getInstance().
	 */
	private static SipConfig instance=null;

	// Brand defaults written by SettingsInitializer.applyDefaults() (static part)
	public static String cipherKey="";
	/**
	 * These encoded and brand strings stay empty until SettingsInitializer.applyDefaults() has run
	 * during the first getInstance().
	 */
	public static String encodedToken="";
	public static String encodedEntry="";
	public static String encodedLabel="";
	public static String encodedAltLabel="";
	public static String encodedExtraLabel="";
	public static String encodedParam="";
	public static String encodedAddress="";
	public static String encodedRoute="";
	public static String encodedBaseValue="";
	public static String encodedSuffix="";
	public static String encodedGateway="";
	public static String encodedFallback="";
	public static String encodedPrimary="";
	public static String encodedSecondary="";
	public static String encodedSecondaryBase="";
	public static String encodedSecondarySuffix="";
	public static String appName="";
	public static String companyName="";
	public static String buildDate="";
	public static String homepageUrl="";
	public static String registrationUrl="";
	public static String balanceUrl="";
	public static String ratingUrl="";
	public static String rechargeUrl="";
	public static String callbackUrl="";
	public static String phoneToPhoneUrl="";
	public static String smsUrl="";
	public static String websiteUrl="";
	public static String portalUrl="";
	public static String brandCode="";
	public static String serialNumber="";

	/**
	 * Feature flags stay false until the brand defaults are applied.
	 */
	public static boolean extendedModeEnabled=false;
	public static boolean extraFeaturesEnabled=false;
	public static boolean brandedBuild=false;
	public static boolean debugEnabled=false;
	public static boolean traceEnabled=false;
	public static boolean updateCheckEnabled=false;
	public static boolean accountCheckEnabled=false;

	/**
	 * Numeric brand settings are 0 until the defaults are applied.
	 */
	public static int httpPort=0;
	public static int serviceCode=0;
	public static int transportMode=0;
	public static int callMode=0;
	public static int retryCount=0;
	public static int minVersion=0;
	public static int expiryYear=0;
	public static int expiryMonth=0;
	public static int secondaryPort=0;
	public static int timeoutSeconds=0;
	public static int logLevel=0;
	public static int maxCalls=0;
	public static int codecMode=0;
	public static int startMode=0;
	public static int uiMode=0;				// >3: keep the screen on, no proximity blanking
	public static int licenseType=0;
	public static int buildNumber=0;
	public static int majorVersion=0;
	public static int minorVersion=0;
	public static int buildYear=0;
	public static int buildMonth=0;
	public static int connectionMode=0;

	// Switches the GUI reads; never set by the brand defaults, so the build is the generic brand 0
	public static int brand=0;
	public static boolean customized=false;
	public static boolean devMode=false;
	public static boolean limitedMode=false;
	public static int presenceMode=0;
	public static int serverMode=0;
	public static boolean restrictServer=false;
	public static boolean useUpperServer=false;
	public static boolean useAltServer=false;
	public static boolean useDeviceIdAsUsername=false;
	public static boolean voicemailInMenu=false;
	public static int provisioningStatus=0;
	public static int provisioningMode=0;
	public static String upgradePin="";

	// Brand defaults written by SettingsInitializer.applyDefaults() (instance part)
	public String encodedName="";
	/**
	 * Instance copies of brand values; each is filled on the one object that getInstance() builds,
	 * before that object is published.
	 */
	public String encodedHeader="";
	public String encodedTag="";
	public String encodedPhrase="";
	public String encodedSeed="";
	public String encodedMarker="";
	public String encodedPrimaryBlock="";
	public String encodedSecondaryBlock="";
	public String encodedPattern="";
	public String encodedDefaultAddress="";
	public String encodedDefaultSuffix="";
	/**
	 * Numeric and boolean instance defaults; they hold their zero values until applyDefaults()
	 * runs.
	 */
	public boolean presetEnabled=false;
	public int protocolType=0;
	public int selectedIndex=0;
	public int startupState=0;
	public int shiftCount=0;
	public int multiplier=0;
	public int modulus=0;
	public int lowMask=0;
	public int highMask=0;
	public int blockSize=0;
	public int maxIndex=0;
	public int retryLimit=0;
	public int defaultPort=0;
	public int defaultMode=0;

	// Call screen options
	public int proximitySetting=0;			// 1: use the proximity sensor during calls
	public boolean showWhenLocked=false;	// the call screen shows over the lock screen
	public String voicemailNumber="";		// voicemail number when the "voicemail" setting is empty
	public int proximityState=0;			// last report of the call screen: 1 near (screen hidden), 2 shown

	// Runtime state of the stack
	public int connectionState=0;			// registration: 0 none, 1 registering, 2 registered, 3 failed
	public int audioMode=1;					// 2 loudspeaker, 1 earpiece
	public int audioRoute=4;				// bluetooth routing: 8 or 10 on, 4 off
	public boolean idle=false;
	public String statusText="";			// last status line: "Registered", "Register Failed", ...

	/**
	 * One generator for this config, used only by randomInt().
	 */
	private final Random random=new Random();
	/**
	 * Cached after the first successful lookup; from then on getDeviceId() never asks the system
	 * or the settings again.
	 */
	private String deviceId=null;

	/**
	 * Private, so the only instance is the one getInstance() builds.
	 */
	private SipConfig()
	{
	}

	public static synchronized SipConfig getInstance()
	{
		if (instance==null)
		{
			// The defaults are applied before the object is stored in instance. If applyDefaults()
			// throws, instance stays null and the next call builds a fresh object and tries again.
			SipConfig config=new SipConfig();
			new SettingsInitializer(config).applyDefaults();
			instance=config;
		}
		return instance;
	}

	public static long now()
	{
		// Wall-clock milliseconds; the engine's register and re-INVITE timers use it, so a change
		// of the device clock moves them too.
		return System.currentTimeMillis();
	}

	public static String toText(int n)
	{
		// Plain decimal, with a leading minus for negative values, e.g. -5 gives "-5".
		return Integer.toString(n);
	}

	// Writes v big-endian into the first 4 bytes of out4
	public static void writeInt(int v, byte[] out4)
	{
		// Unsigned shifts take each byte in turn. Example: 0x01020304 gives {1,2,3,4}, and -1
		// gives four 0xff bytes. An array shorter than 4 throws ArrayIndexOutOfBoundsException.
		out4[0]=(byte)(v>>>24);
		out4[1]=(byte)(v>>>16);
		out4[2]=(byte)(v>>>8);
		out4[3]=(byte)v;
	}

	// Random int from lo to hi, both included
	public int randomInt(int lo, int hi)
	{
		// hi-lo+1 must be positive, or nextInt() throws IllegalArgumentException. Example:
		// randomInt(5,7) draws nextInt(3), giving 5, 6 or 7. A span wider than an int overflows,
		// so randomInt(Integer.MIN_VALUE, Integer.MAX_VALUE) computes 0 and throws.
		return lo+random.nextInt(hi-lo+1);
	}

	// Localises a stack status line; there is no translation table, so the text comes back as is
	public String translate(String english)
	{
		return english;
	}

	// A stable id for this install: ANDROID_ID, or a random UUID kept in the "deviceid" setting
	public synchronized String getDeviceId()
	{
		try
		{
			// The cached id wins, so the later lookups below run at most until one succeeds.
			if (deviceId!=null && deviceId.length()>0) return deviceId;
			Context context=AppCore.getInstance().getContext();
			String id=null;
			// Without a context the system id is skipped and the stored setting is tried instead.
			if (context!=null) id=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id==null || id.length()<=0)
			{
				// Reached when ANDROID_ID is null or empty.
				id=AppCore.getInstance().getSetting("deviceid");
				if (id==null || id.length()<=0)
				{
					deviceId=UUID.randomUUID().toString();
					// Stored before returning, so a later lookup after the cache is lost finds the
					// same UUID in the setting.
					AppCore.getInstance().setSetting("deviceid", deviceId);
					return deviceId;
				}
			}
			// ANDROID_ID or the stored id is cached here but not written back to the setting.
			deviceId=id;
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "sipconfig getDeviceId", e);
		}
		// A failure leaves the cache as it was; "" is returned when no id was ever found.
		return deviceId==null ? "" : deviceId;
	}

	// 1: near, the call screen is hidden; 2: the call screen is shown
	public void setProximityState(int state)
	{
		proximityState=state;
		// Only the new state is stored and logged; the method does not act on it.
		log(5, "EVENT, sipconfig proximity state "+toText(state));
	}

	// Puts the stack in or out of idle; true when the state changed
	public boolean setIdle(boolean idle, int reason)
	{
		// Setting the same value again returns false and logs nothing, so repeated calls are
		// harmless no-ops.
		if (this.idle==idle) return false;
		this.idle=idle;
		log(5, "EVENT, sipconfig idle "+(idle ? "true" : "false")+" ("+toText(reason)+")");
		return true;
	}

	public boolean isOnline()
	{
		// Only state 2 counts as online; registering (1) and failed (3) both read as offline.
		return connectionState==2;
	}

	public void log(int level, String msg)
	{
		AppCore.getInstance().log(level, msg);
	}
}
