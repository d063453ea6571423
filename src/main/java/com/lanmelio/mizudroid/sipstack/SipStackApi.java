/*
 * Gives the app's screens and phone service a single entry point to the SIP stack. It holds at
 * most one SipStackCore in stack, which start() creates and replaces. Until then nearly every
 * method returns a fixed fallback value instead of failing: false, 0, "", and 126 for the video
 * payload type. Most methods also catch Throwable from the stack and log it, so an internal
 * failure shows up as the fallback value. dial, sendCommand, sendRequest, sendMessage, setMode,
 * setVideoMode, isRunning, isValidNumber and getStatusText do not catch, so their exceptions reach
 * the caller.
 */
package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import com.talravik.globaltalk.GUI.PhoneService;
import com.talravik.globaltalk.GUI.AppCore;
import com.talravik.globaltalk.GUI.Call;
import com.talravik.globaltalk.GUI.R;

public final class SipStackApi 
{

	private TextView statusView=null;
	/**
	 * Each start() replaces this reference, and callers that read it directly see the new core
	 * from then on.
	 */
	public SipStackCore stack=null;
	private Context context=null;
	private PhoneService phoneService=null;
	/**
	 * It is created once with the API. As an inner class it reads the current stack on every send,
	 * so a restart changes the target without any new sender.
	 */
	public VideoSender videoSender=new VideoSender();

	// Sends the video RTP packets of the call screen by UDP to the other party's m=video port; dropped while there is none
	public final class VideoSender
	{
		/**
		 * The socket is created on the first send that has a target, bound to a port the system
		 * chooses, and reused for every later packet.
		 */
		private DatagramSocket socket=null;

		public final void send(byte[] buf, int len)
		{
			try{
				InetSocketAddress target=stack==null ? null : stack.getRemoteVideoAddress();
				// With no stack, or no remote video address reported, the packet is dropped
				// without being logged.
				if (target==null) return;
				if (socket==null) socket=new DatagramSocket();
				// The packet carries the first len bytes of buf, starting at offset 0.
				socket.send(new DatagramPacket(buf, len, target));
			}catch(Throwable e){
				AppCore.getInstance().log(2,"SIPStack API_VideoSend",e);
			}
		}
	}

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
			AppCore.getInstance().log(2,"SIPStack API_Stop",e);
		}
	}

	public final boolean start()
	{
		boolean bResult=false;
		try{
			// The running stack is stopped with true before the new one is built, so two cores
			// never run at once.
			if (stack!=null) stack.stop(true);
			// If this constructor throws, stack still points to the old, stopped core. If
			// stack.start() throws, stack points to the new, unstarted core. In both cases start
			// returns false.
			stack=new SipStackCore(context,this);
			if (stack!=null)
			{
				stack.start();
				bResult=true;
			}
		}catch(Throwable e){
			AppCore.getInstance().log(1,"SIPStack Start",e);
		}
		return bResult;
	}

	public final boolean dial(String sNumber)
	{
		if (stack==null) return false;
		// This is the same as call(sNumber, m) for any m other than 1, because call maps videoMode
		// 1 to 2 and everything else to 1.
		return stack.dial(1,1, sNumber);
	}

	public final boolean sendCommand(String param, int code)
	{
		if (stack==null) return false;
		// sendDtmf(d) makes the same stack call with code 160. Unlike this method, it catches
		// exceptions and discards the result.
		return stack.sendCommand(-1, param, code);
	}

	public final void waitFor()
	{
		try{
			if (stack!=null) stack.waitFor();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_WaitFor",e);
		}
	}

	public final boolean hangup(String param)
	{
		boolean ret=false;
		try{
			if (stack!=null) ret=stack.hangup(-1, param);
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_Hangup",e);
		}
		return ret;
	}

	public final boolean setIdle(boolean val)
	{
		boolean ret=false;
		try{
			// The second argument is always 10 here. Without a stack or config the result stays
			// false.
			if (stack!=null && stack.config!=null) ret=stack.config.setIdle(val,10);
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_SetIdle",e);
		}
		return ret;
	}

	public final void setSpeakerMode(boolean mode)
	{
		try{
			if (stack!=null && stack.config!=null )
			{
				// The request is logged before audioMode changes. true sets audioMode to 2 and
				// false sets it to 1.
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
			AppCore.getInstance().log(2,"SIPStack API_SetSpeakerMode",e);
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
		// Without a stack or config the state reads as 0.
		if (stack!=null && stack.config!=null) nRet = stack.config.connectionState;
		return nRet;
	}

	public final boolean isValidNumber(String s) 
	{
		boolean bRet = false;
		if (stack!=null) bRet=stack.isValidNumber(s);
		return bRet;
	}

	public final int getVideoPayloadType()
	{
		// 126 is what callers get before start() or after it fails.
		if (stack==null) return 126;
		return stack.getVideoPayloadType();
	}

	public final boolean sendMessage(String param)
	{
		if (stack==null) return false;
		return stack.sendMessage(-1, param);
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
			AppCore.getInstance().log(2,"SIPStack API_HasCallInProgress",e);
		}
		return ret;
	}

	public final int isInCall()
	{
		int ret=0;
		try{
			if (stack!=null && stack.callManager!=null) ret=stack.callManager.isInCall();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_IsInCall",e);
		}
		return ret;
	}

	public final int getConnectedCallCount()
	{
		int ret=0;
		try{
			if (stack!=null && stack.callManager!=null) ret=stack.callManager.getConnectedCallCount();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_GetCurrentConnectedCallCount",e);
		}
		return ret;
	}

	public final boolean isIdle()
	{
		boolean ret=false;
		try{
			if (stack!=null && stack.config!=null) ret=stack.config.idle;
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_IsIdle",e);
		}
		return ret;
	}

	public final boolean isOnline()
	{
		// Unlike the other queries, this defaults to true, so before start() or after an error the
		// client still reports itself online.
		boolean ret=true;
		try{
			if (stack!=null && stack.config!=null) ret=stack.config.isOnline();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_IsOnline",e);
		}
		return ret;
	}

	public final boolean needsRating()
	{
		// This also defaults to true when there is no stack or the call throws.
		boolean ret=true;
		try{
			if (stack!=null) ret=stack.needsRating();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_NeedRatingRequest",e);
		}
		return ret;
	}

	public final int getResetState()
	{
		int ret=0;
		try{
			if (stack!=null) ret=stack.getResetState();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_ShouldReset",e);
		}
		return ret;
	}

	public final String getIncomingDisplay()
	{
		String ret="";
		try{
			if (stack!=null) ret=stack.getIncomingDisplay(-1);
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_GetIncomingDisplay",e);
		}
		return ret;
	}

	public final boolean call(String sNumber, int videoMode)
	{
		if (stack==null) return false;
		// For example, videoMode 1 gives dial(1, 2, sNumber), while 0 or any other value gives
		// dial(1, 1, sNumber).
		return stack.dial(1, videoMode==1 ? 2 : 1, sNumber);
	}

	public final void prepareCall(String sNumber)
	{
		try{
			if (stack!=null) stack.prepareCall(sNumber);
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_PrepareCall",e);
		}
	}

	public final void sendDtmf(String digit)
	{
		try{
			if (stack!=null) stack.sendCommand(-1, digit, 160);
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_SendDtmf",e);
		}
	}

	// Transfer the current call to sNumber; "" connects the two current calls
	public final void transfer(String sNumber)
	{
		try{
			if (stack!=null) stack.transfer(-1, sNumber);
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_Transfer",e);
		}
	}

	// Conference: sNumber is dialled as a further leg; "" merges the current calls, so none is held and the call screen's Hold button is released
	public final void conference(String sNumber)
	{
		try{
			// conference runs first. The call screen is updated only if it returned true for an
			// empty number and both the phone service and the Call screen exist.
			if (stack!=null && stack.conference(sNumber) && sNumber.length()<=0 && phoneService!=null && Call.instance!=null){
				phoneService.holdReleased=true;
				// Setting the transparent background removes the pressed look from the Hold
				// button.
				Call.instance.holdPressedLayout.setBackgroundColor(Call.instance.getResources().getColor(R.color.transparent));
			}
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_Conference",e);
		}
	}

	public final boolean hasVideo()
	{
		boolean ret=false;
		try{
			if (stack!=null) ret=stack.hasVideo();
		}catch(Throwable e){
			AppCore.getInstance().log(2,"SIPStack API_HasVideo",e);
		}
		return ret;
	}

	public final void setVideoMode(int iMode)
	{
		if (stack!=null) stack.setVideoMode(iMode);
	}

	// No received video stream here (no media): no URI
	public final String getVideoUri()
	{
		return "";
	}

	public final String getPhoneServiceStatus()
	{
		// This reads a static on PhoneService, so it works even before start().
		return PhoneService.getStatus();
	}

}
