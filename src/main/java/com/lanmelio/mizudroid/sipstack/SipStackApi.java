package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.widget.TextView;

import com.talravik.globaltalk.GUI.PhoneService;
import com.talravik.globaltalk.GUI.AppContext;

public final class SipStackApi 
{

	private TextView statusView=null;
	public SipStackCore stack=null;
	private Context context=null;
	private PhoneService phoneService=null;

	public SipStackApi(Context context,PhoneService phoneService)
	{
		this.context = context;
		this.phoneService =phoneService;
	}

	public final void setMode(int iMode)
	{
		if (stack!=null) stack.setMode(iMode);
	}

	public final void stop(boolean bSync)
	{
		try{
			if (stack!=null) stack.stop(bSync);
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_Stop",e);
		}
	}

	public final boolean start()
	{
		boolean bResult=false;
		try{
			if (stack!=null) stack.stop(true);
			stack=new SipStackCore(context,this);
			if (stack!=null)
			{
				stack.start();
				bResult=true;
			}
		}catch(Throwable e){
			AppContext.getInstance().log(1,"SIPStack Start",e);
		}
		return bResult;
	}

	public final boolean dial(String sNumber)
	{
		if (stack==null) return false;
		return stack.dial(1,1, sNumber);
	}

	public final boolean sendCommand(String param, int ikod)
	{
		if (stack==null) return false;
		return stack.sendCommand((int)-1, param, ikod);
	}

	public final void waitFor()
	{
		try{
			if (stack!=null) stack.waitFor();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_WaitFor",e);
		}
	}

	public final boolean hangup(String param)
	{
		boolean ret=false;
		try{
			if (stack!=null) ret=stack.hangup((int)-1, param);
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_Hangup",e);
		}
		return ret;
	}

	public final boolean setIdle(boolean val)
	{
		boolean ret=false;
		try{
			if (stack!=null && stack.config!=null) ret=stack.config.setIdle(val,10);
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_SetIdle",e);
		}
		return ret;
	}

	public final void setSpeakerMode(boolean mode)
	{
		try{
			if (stack!=null && stack.config!=null )
			{
				stack.config.log(5,"EVENT,apicall API_SetSpeakerMode "+(mode?"true":"false"));
				if (mode)
				{
					stack.config.audioMode=2;
				}
				else
				{
					stack.config.audioMode=1;
				}
			}
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_SetSpeakerMode",e);
		}
	}

	public final boolean isRunning()
	{
		if (stack==null) return false;
		return stack.isRunning();
	}

	public final boolean sendRequest(String param)
	{
		if (stack==null) return false;
		return stack.sendRequest(2, param);
	}


	public final int getConnectionState()
	{
		int nRet=0;
		if (stack!=null && stack.config!=null) nRet = stack.config.connectionState;
		return nRet;
	}

	public final boolean isValidNumber(String s) 
	{
		boolean bRet = false;
		if (stack!=null) bRet=stack.isValidNumber(s);
		return bRet;
	}

	public final int getStatusCode()
	{
		if (stack==null) return 126;
		return stack.getStatusCode();
	}

	public final boolean sendMessage(String param)
	{
		if (stack==null) return false;
		return stack.sendMessage((int)-1, param);
	}

	public final String getStatusText()
	{
		String sRet="";
		if (stack==null) return sRet;
		return stack.getStatusText();
	}

	public final boolean hasCallInProgress()
	{
		boolean ret=false;
		try{
			if (stack!=null && stack.callManager!=null) ret=stack.callManager.hasCallInProgress();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_HasCallInProgress",e);
		}
		return ret;
	}

	public final int isInCall()
	{
		int ret=0;
		try{
			if (stack!=null && stack.callManager!=null) ret=stack.callManager.isInCall();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_IsInCall",e);
		}
		return ret;
	}

	public final int getConnectedCallCount()
	{
		int ret=0;
		try{
			if (stack!=null && stack.callManager!=null) ret=stack.callManager.getConnectedCallCount();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_GetCurrentConnectedCallCount",e);
		}
		return ret;
	}

	public final boolean isIdle()
	{
		boolean ret=false;
		try{
			if (stack!=null && stack.config!=null) ret=stack.config.idle;
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_IsIdle",e);
		}
		return ret;
	}

	public final boolean isOnline()
	{
		boolean ret=true;
		try{
			if (stack!=null && stack.config!=null) ret=stack.config.isOnline();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_IsOnline",e);
		}
		return ret;
	}

	public final boolean needsRating()
	{
		boolean ret=true;
		try{
			if (stack!=null) ret=stack.needsRating();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_NeedRatingRequest",e);
		}
		return ret;
	}

	public final int getResetState()
	{
		int ret=0;
		try{
			if (stack!=null) ret=stack.getResetState();
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_ShouldReset",e);
		}
		return ret;
	}

	public final String getIncomingDisplay()
	{
		String ret="";
		try{
			if (stack!=null) ret=stack.getIncomingDisplay((int)-1);
		}catch(Throwable e){
			AppContext.getInstance().log(2,"SIPStack API_GetIncomingDisplay",e);
		}
		return ret;
	}

	public final String getPhoneServiceStatus()
	{
		return PhoneService.getStatus();
	}

}
