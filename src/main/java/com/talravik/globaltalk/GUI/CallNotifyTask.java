package com.talravik.globaltalk.GUI;

final class CallNotifyTask implements Runnable
{
	final  Call call;
	CallNotifyTask( Call call)
	{
		this.call = call;
	}
	@Override
	public final void run()
	{
		// Reports only when both the rating URL and the phone number are non-null and non-empty.
		if(CallInfo.ratingUrl!=null && CallInfo.ratingUrl.length()>0 && Call.phoneNumber!=null && Call.phoneNumber.length()>0)
		{
			 // Also requires an empty statusSuffix and a present service and stack whose needsRating()
			 // returns true.
			 if( (Call.statusSuffix==null || Call.statusSuffix.length()<=0) && PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.needsRating())
		     {
		        AppCore.getInstance().sendRequest( CallInfo.ratingUrl, "", Call.phoneNumber, "", "", "Call");
			 }
		}
	}

}
