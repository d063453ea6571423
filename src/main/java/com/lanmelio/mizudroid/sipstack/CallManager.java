// The engine's call table: one SipCall per SIP call (dialog, transactions, state, SDP), looked up by line or Call-ID.
package com.lanmelio.mizudroid.sipstack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;

/**
 * Keeps the calls in a list in the order they were added, and every method locks the manager, so
 * the SIP event threads and the GUI callers see one consistent table. Index 0 is the oldest call.
 * Removing a call shifts the later ones down, so a line number 0..n names a different call after
 * an earlier call ends.
 */
public final class CallManager
{
	// Call states
	public static final int STATE_CALLING=1;		// outgoing INVITE sent
	public static final int STATE_RINGING=2;		// outgoing: 180 received; incoming: 180 sent, waiting for accept
	public static final int STATE_CONNECTED=3;		// answered
	public static final int STATE_ENDED=4;

	// One call
	public static final class SipCall
	{
		/**
		 * find() matches this value exactly, so it is set before the call is added; the engine
		 * does this in dial() and processRequest().
		 */
		public String callId="";
		public boolean incoming=false;
		public int state=STATE_CALLING;
		public String number="";				// user part of the remote party
		public String display="";				// display name of the remote party, or the number
		public Dialog dialog=null;
		public ClientTransaction inviteTransaction=null;	// outgoing INVITE
		public ServerTransaction serverTransaction=null;	// incoming INVITE
		public String localTag="";
		public String remoteSdp="";				// last SDP from the other party
		/**
		 * Raised before each re-INVITE of ours and before each answer to a re-INVITE of the other
		 * party, so every new SDP of the call carries a higher o= version than the last.
		 */
		public int sdpVersion=1;				// o= version of our SDP
		public boolean hold=false;				// put on hold by us
		public boolean remoteHold=false;		// put on hold by the other party
		public boolean muted=false;
		public boolean video=false;				// our SDP carries an active m=video
		public boolean videoLine=false;			// the SDP has had an m=video line (kept with port 0 once video is off)
		public String videoFormats="34 126";	// our m=video formats: H.263 and H.264 offered, the offer's first one in an answer
		public String videoMap="a=rtpmap:34 H263/90000\r\na=rtpmap:126 H264/90000\r\n";
		public boolean answered=false;
		public boolean rejected=false;			// declined, forwarded or cancelled by us (not a missed call)
		public boolean ignored=false;			// incoming, silenced with ignoreCall()
		public boolean transferred=false;		// REFERred away: hung up when the transfer succeeds
		public int statusCode=0;				// last final response
		/**
		 * The 200, a failure response, a timeout or end() counts this down, which is what lets a
		 * blocked re-INVITE return; a new latch replaces it for each re-INVITE.
		 */
		public CountDownLatch reinvite=null;	// pending re-INVITE of ours
		/**
		 * Set only by a 2xx to the re-INVITE and cleared before each one, so a countdown from a
		 * failure, a timeout or end() reads as false.
		 */
		public boolean reinviteOk=false;
		public long startTime=0;
	}

	/**
	 * Shared by the engine's threads and the GUI; it is only touched inside the synchronized
	 * methods below.
	 */
	private final List<SipCall> calls=new ArrayList<SipCall>();

	public synchronized void add(SipCall call)
	{
		calls.add(call);
	}

	public synchronized void remove(SipCall call)
	{
		// SipCall does not override equals(), so this removes that exact object, and removing a
		// call that is not listed changes nothing.
		calls.remove(call);
	}

	public synchronized SipCall find(String callId)
	{
		// Linear scan where the first match wins. A null or unknown Call-ID gives null.
		for (SipCall c : calls)
		{
			if (c.callId.equals(callId)) return c;
		}
		return null;
	}

	// line -2: the ringing incoming call; -1: the current call (the newest one not held by us, else the newest); 0..n: the n-th call
	public synchronized SipCall get(int line)
	{
		if (line==-2)
		{
			// Scanning from the newest end means the most recent ringing call wins when several
			// incoming calls ring at once.
			for (int i=calls.size()-1; i>=0; i--)
			{
				SipCall c=calls.get(i);
				if (c.incoming && c.state==STATE_RINGING) return c;
			}
			return null;
		}
		if (line==-1)
		{
			for (int i=calls.size()-1; i>=0; i--)
			{
				if (!calls.get(i).hold) return calls.get(i);
			}
			// Reached only when every call is held by us; the newest is taken. Example: with [A
			// held, B held] the result is B, and with [A, B held] it is A.
			return calls.isEmpty() ? null : calls.get(calls.size()-1);
		}
		// Any other negative line, or an index past the end, gives null.
		if (line>=0 && line<calls.size()) return calls.get(line);
		return null;
	}

	public synchronized List<SipCall> list()
	{
		// A copy, so callers can loop over it while calls are added or removed; the SipCall
		// objects themselves are shared, not copied.
		return new ArrayList<SipCall>(calls);
	}

	// A call is being set up (dialling or ringing)
	public synchronized boolean hasCallInProgress()
	{
		for (SipCall c : calls)
		{
			if (c.state==STATE_CALLING || c.state==STATE_RINGING) return true;
		}
		return false;
	}

	// Number of calls
	public synchronized int isInCall()
	{
		// Returns the count of calls in the table, ringing and held ones included, with 0 when
		// there is none.
		return calls.size();
	}

	public synchronized int getConnectedCallCount()
	{
		int n=0;
		for (SipCall c : calls)
		{
			// Calls that are still dialling, ringing or already ended are not counted.
			if (c.state==STATE_CONNECTED) n++;
		}
		return n;
	}
}
