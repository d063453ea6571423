/*
 * Loads the build's default configuration into SipConfig in a single call. applyDefaults writes to
 * two kinds of target: static SipConfig fields, which every SipConfig instance shares, and
 * instance fields of the one settings object passed to the constructor. Strings carrying the
 * "encrypted__6__" prefix are stored exactly as given, and nothing here decodes them. Calling
 * applyDefaults again restores every field it lists and overwrites any change made since.
 */
package com.lanmelio.mizudroid.sipstack;

public final class SettingsInitializer 
{
    private static boolean initialized = false;
    /**
     * This is the object that receives the instance-level defaults. It is set only by the
     * constructor and is never reassigned here.
     */
    SipConfig settings=null;
	
	/**
	 * The reference is stored as it is, so whoever passed this SipConfig sees the values
	 * applyDefaults writes into it.
	 */
	public SettingsInitializer(SipConfig settings_)
	{
		settings=settings_;
	}
	
    // Brand specific default values for the configuration
    public final void applyDefaults()
    {
		SipConfig.cipherKey="YOUR_CIPHER_KEY";
		SipConfig.encodedToken="encrypted__6__U2lRClwJZUIAWlF8ClZvSEhNX1MJ";
		// This is the first write through settings. With a null settings it throws
		// NullPointerException, leaving only the two statics above updated and every later field
		// at its previous value.
		settings.encodedName="encrypted__6__UG9ZAFcFZ0QA";
		SipConfig.extendedModeEnabled=true;
		SipConfig.extraFeaturesEnabled=true;
		SipConfig.encodedEntry="encrypted__6__VmhWDFwdYkMDVlRkCl9oQ0BUWFENawROU3oHQVheU2xRD1sdZUAEWFI=";
		SipConfig.httpPort=80;
		SipConfig.serviceCode=21;
		SipConfig.transportMode=1;
		SipConfig.encodedLabel="encrypted__6__Vm5VFl8DaV0EXVVmCVA=";
		SipConfig.encodedAltLabel="encrypted__6__Vm5VFl8DaV0EXVVmCVA=";
		SipConfig.callMode=2;
		// Instance fields like this one change only the passed object. The static assignments in
		// between change the values seen through every SipConfig.
		settings.presetEnabled=true;
		SipConfig.encodedExtraLabel="encrypted__6__Vm5VFl8DaV0EXVVmCVA=";
		SipConfig.brandedBuild=true;
		settings.protocolType=1;
		settings.selectedIndex=-1;
		settings.startupState=0;
		settings.encodedHeader="encrypted__6__Kw04Bj8bHAk=";
		settings.encodedTag="encrypted__6__Dz5IVRQLJE1f";
		settings.encodedPhrase="encrypted__6__CDRfVw9IIQMTVA8bYF0fUAQYXSxe";
		settings.encodedSeed="encrypted__6__Hg0wYRZDFgR8JV9+YlNzKjEVGipwFEk=";
		SipConfig.encodedParam="encrypted__6__KgQVdSJgIAVMNh0iViFtDEVWLkB6LFkPAABcKAJbUA==";
		settings.encodedMarker="encrypted__6__DmAiYhg=";
		settings.shiftCount=6;
		settings.multiplier=67;
		settings.modulus=2128;
		settings.lowMask=251;
		settings.highMask=252;
		settings.blockSize=49;
		settings.maxIndex=1023;
		settings.encodedPrimaryBlock="encrypted__6__VmtXAF8JZksBXFB4C1FoQ0ZJUlUBbwZSX38AQV9CX2hZC1oIZUEOVldxDFBvR0FAXFUBbQRRVnkEQlRDX2BSAF4JaUYAXFJ/DlRgSEVJXlQBbARWXnsGRlVKVmhSD10CZkIHWlJ5CVRqRkNAXVYMbwZQUn8ESlxAU2pXDlcHZUYDWFJxCldpQEFPWVMNbQFSUHkHRVRHVG9VCFgDYUIHVlN6DFNuQUJIWloAbQNWUnkARVRCUmxSD1kIZkICXFVwDlJhRUVOU1UJZwtaV3sAQ1VCV2BYC1oJaEsEWFd5DVNvQUhLXVcIZgVUVn8GRF5FVWFYCVcFZUIAW1h6DFNrRUNNXFAMZwJVX38ESlxKV25ZCVgEZ0sAXld6D1NqSUNNXlcLawdUVn0DRFVDU29QCloEZEAP";
		settings.encodedSecondaryBlock="encrypted__6__XmxUC1sJaEYFV1F5C1ZgRURBU1EKbAFSUnsERllAVG5XCFsEYkIEX1R/C1JhQEVLWlIJZwRXUnsCRFxKU29XAFgEaEMHXlV4AVNrQENOWVYKbQZaUHsDR1xLVGlQClYAZkYAXVR7DlRtRkhOXVUKbwBSUnwFSllCVWtTDFcGaUACW1h4ClRpRUFKU1ABbQJVVnIFQ1hKXm1QDV8IaEQGXVV8CF9uQUVMXVoMbQRSXnoLSlVKUWpYClsGaEAOW1dxDFdvREVIU1ELbgZXUX8BR1tBV2lQAF0JYEAEWll/ClFuRkdJWlIKbgtVUn0FSllBXm5VAF4AZUUAWlB+DFFtREdBWlQLbANaUX8FQVtHX2tYCl0IY0ACWlB7DFdrQElPWVcAZgVUUnsFRlVKVWtVCFkDYkc=";
		settings.encodedPattern="encrypted__6__H3VQAVcfYUQDQFR9FlVpQl1KXVAKaR9TU3IFQUFKV3VVDF0de08eQBoMY1Aq";
		settings.retryLimit=3;
		// The same encoded string goes into the instance field encodedDefaultAddress and the
		// static encodedAddress. They start out equal, but they are separate fields, so a later
		// change to one does not change the other.
		settings.encodedDefaultAddress="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYIQllCUmk=";
		SipConfig.encodedAddress="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYIQllCUmk=";
		// The same holds for the suffix: the instance default here and the statics encodedSuffix
		// and encodedSecondarySuffix all receive one value, but each field is assigned on its own.
		settings.encodedDefaultSuffix="encrypted__6__UmtPCEADYV0HXlI=";
		// The static secondaryPort below gets the same number, and the two can later change
		// independently.
		settings.defaultPort=14050;
		settings.defaultMode=0;
		SipConfig.encodedRoute="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYeRl9cV3dTCUAAYEAaX1Z8FlZqSF9KWFcWbgROUnkcQ0NAVndQCF0dYkEEXU15AF92Q0VWWlcLcQFQXw==";
		SipConfig.retryCount=10;
		SipConfig.minVersion=0;
		SipConfig.expiryYear=2022;
		SipConfig.expiryMonth=10;
		SipConfig.encodedBaseValue="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCY=";
		// encodedSecondaryBase and encodedSecondarySuffix repeat encodedBaseValue and this suffix
		// exactly, so both sets start out matching.
		SipConfig.encodedSuffix="encrypted__6__UmtPCEADYV0HXlI=";
		SipConfig.encodedGateway="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYIQllCUmk=";
		SipConfig.encodedFallback="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYIQllCUmk=";
		SipConfig.encodedPrimary="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYIQllCUmk=";
		SipConfig.encodedSecondary="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCYIQllCUmk=";
		SipConfig.secondaryPort=14050;
		SipConfig.encodedSecondaryBase="encrypted__6__FDARFgtFOQBXAgA8Xws3ExAUHwJUNB0BCCY=";
		SipConfig.encodedSecondarySuffix="encrypted__6__UmtPCEADYV0HXlI=";
		SipConfig.timeoutSeconds=15;
		SipConfig.appName="ExamplePhone";
		SipConfig.debugEnabled=false;
		SipConfig.traceEnabled=false;
		SipConfig.logLevel=0;
		SipConfig.updateCheckEnabled=true;
		SipConfig.maxCalls=4;
		SipConfig.codecMode=2;
		SipConfig.startMode=0;
		SipConfig.uiMode=1;
		SipConfig.licenseType=0;
		SipConfig.companyName="Example Company";
		SipConfig.buildDate="6/19/2015 14:11:32";
		SipConfig.homepageUrl="http://provider.example";
		SipConfig.registrationUrl="http://portal.provider.example/user/registration";
		// These request templates keep their leading '*' and their capitalised placeholder words
		// literally, and this method fills none of them in.
		SipConfig.balanceUrl="*http://sip.voipservice.example/mvapireq/?apientry=balance&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&now=415";
		SipConfig.ratingUrl="*http://sip.voipservice.example/mvapireq/?apientry=rating&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&anum=CALLEDNUMBER&now=415";
		SipConfig.rechargeUrl="*http://sip.voipservice.example/mvapireq/?apientry=recharge&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&pin=PINCODE&now=415";
		SipConfig.callbackUrl="*http://sip.voipservice.example/mvapireq/?apientry=callback&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&anum=PHONE1&now=415";
		SipConfig.phoneToPhoneUrl="*http://sip.voipservice.example/mvapireq/?apientry=p2p&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&anum=PHONE1&bnum=PHONE2&now=415";
		SipConfig.smsUrl="*http://sip.voipservice.example/mvapireq/?apientry=sms&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&anum=PHONE1&bnum=PHONE2&txt=TEXT&now=415";
		SipConfig.websiteUrl="http://provider.example";
		SipConfig.portalUrl="https://portal.provider.example/portal";
		SipConfig.brandCode="36011";
		SipConfig.buildNumber=2214;
		SipConfig.majorVersion=9;
		SipConfig.minorVersion=1;
		SipConfig.buildYear=2014;
		SipConfig.buildMonth=11;
		SipConfig.accountCheckEnabled=true;
		SipConfig.connectionMode=1;
		SipConfig.serialNumber="554093719";
    }
}
