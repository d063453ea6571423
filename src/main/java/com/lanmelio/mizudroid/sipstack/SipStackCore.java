// The SIP engine: registration, calls, hold, DTMF, forward, transfer, conference, MESSAGE and presence over JAIN-SIP (signalling and SDP only; no media).
package com.lanmelio.mizudroid.sipstack;

import android.content.Context;

import com.talravik.globaltalk.GUI.CallInfo;
import com.talravik.globaltalk.GUI.PhoneService;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * JAIN-SIP calls the process* methods on its own threads, the GUI calls dial(), hangup() and the
 * like, and runLoop() drives registration on a third thread. They share the call table, the
 * register fields and config.connectionState. start() must run first, because it creates the
 * factories and the provider that every send uses.
 */
public final class SipStackCore implements SipListener
{
	/**
	 * The shared singleton; setRegistration() writes its connectionState and statusText.
	 */
	public SipConfig config=null;
	public CallManager callManager=null;

	private static final int REGISTER_EXPIRES=300;			// s asked of the registrar
	/**
	 * Also bounds how long hold() blocks waiting for the answer to its re-INVITE.
	 */
	private static final long RESPONSE_TIMEOUT=5000L;		// ms to wait for a REGISTER or re-INVITE answer
	private static final long REGISTER_RETRY=30000L;		// ms between attempts after a failure
	private static final int AUDIO_PORT=40000;				// announced in the SDP; there is no media behind them
	private static final int VIDEO_PORT=40002;

	private final Random random=new Random();
	/**
	 * The stack thread waits on this for up to 250 ms per pass; setMode() and shutdown() notify it
	 * so the loop reacts at once.
	 */
	private final Object lock=new Object();

	private SipStack sipStack=null;
	private SipProvider provider=null;
	private HeaderFactory headers=null;
	private AddressFactory addresses=null;
	private MessageFactory messages=null;
	/**
	 * The stack's event scanner threads, found in start() by comparing thread snapshots;
	 * shutdown() interrupts them.
	 */
	private final List<Thread> scanners=new ArrayList<Thread>();
	private Thread thread=null;
	private volatile boolean running=false;
	/**
	 * Guarded by this; it makes shutdown() run its body at most once.
	 */
	private boolean stopping=false;

	private String user="";
	private String password="";
	private String server="";		// host[:port] of the registrar
	private String host="";
	private String localIp="";
	private int localPort=0;
	/**
	 * The o= session id in seconds at construction; it stays the same for every SDP of this
	 * engine, while the per-call sdpVersion changes.
	 */
	private final long sessionId=System.currentTimeMillis()/1000L;

	private int mode=1;				// 1: keep registered; 0: stay unregistered
	private int videoMode=0;		// 2: accept the incoming call with video; 0: audio only
	private boolean ringing=false;
	/**
	 * Read by getResetState(); a successful registration sets it back to 0.
	 */
	private int resetState=0;		// 1 after a failed registration
	private String registerCallId="";
	/**
	 * Raised for each REGISTER and for each authenticated retry. Responses are taken only when
	 * their Call-ID and CSeq match, so answers to older REGISTERs are ignored.
	 */
	private long registerCSeq=0L;
	private int registerExpires=0;
	private volatile boolean registerPending=false;
	private long registerSentAt=0L;
	/**
	 * 0 means register on the next pass of the loop.
	 */
	private long nextRegister=0L;
	/**
	 * Synchronized because the GUI adds entries while the stack threads remove them.
	 */
	private final Map<String,String> probes=Collections.synchronizedMap(new HashMap<String,String>());	// OPTIONS Call-ID -> number

	// The engine reports to PhoneService; the context and the API object of the caller are not needed beyond that
	public SipStackCore(Context context, SipStackApi api)
	{
		this.config=SipConfig.getInstance();
		this.callManager=new CallManager();
	}

	// Creates the JAIN-SIP stack on the address that reaches the registrar and registers the account of CallInfo
	public void start() throws Exception
	{
		// Credentials are read once here, so later changes in CallInfo take effect only after a
		// restart.
		user=CallInfo.username==null ? "" : CallInfo.username.trim();
		password=CallInfo.password==null ? "" : CallInfo.password;
		server=CallInfo.server==null ? "" : CallInfo.server.trim();
		// Example: "sip:pbx:5070" becomes "pbx:5070".
		if (server.startsWith("sip:")) server=server.substring(4);
		if (user.length()<=0 || server.length()<=0)
		{
			setRegistration(0, "Not registered");
			config.log(3, "EVENT, sipstack start: no username or server");
			return;
		}
		host=server;
		int port=5060;
		// lastIndexOf splits off a trailing port; a colon at index 0 is not taken as one. Example:
		// "pbx:5080" gives host pbx and port 5080, while "pbx" becomes "pbx:5060". A non-numeric
		// port throws NumberFormatException out of start().
		int colon=server.lastIndexOf(':');
		if (colon>0)
		{
			host=server.substring(0, colon);
			port=Integer.parseInt(server.substring(colon+1));
		}
		else server=host+":"+port;

		// Connecting a UDP socket sends nothing; it only makes the system pick a route, so
		// getLocalAddress() returns the interface that reaches the registrar. An unknown host
		// throws out of start().
		DatagramSocket probe=new DatagramSocket();
		try
		{
			probe.connect(InetAddress.getByName(host), port);
			localIp=probe.getLocalAddress().getHostAddress();
		}
		finally
		{
			probe.close();
		}
		// Binding to port 0 lets the system choose a free port; the socket is closed so the stack
		// can bind that same port below.
		DatagramSocket free=new DatagramSocket(0, InetAddress.getByName(localIp));
		localPort=free.getLocalPort();
		free.close();

		Properties p=new Properties();
		// The user and port go into the stack name, so two stacks never share one.
		p.setProperty("javax.sip.STACK_NAME", "mizudroid-"+user+"-"+localPort);
		p.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLog.class.getName());
		// Locking on the factory class keeps two starts from mixing their thread snapshots; the
		// before and after difference then holds only this stack's EventScanner threads.
		synchronized (SipFactory.class)
		{
			Set<Thread> before=Thread.getAllStackTraces().keySet();
			SipFactory factory=SipFactory.getInstance();
			// "gov.nist" selects the reference JAIN-SIP implementation.
			factory.setPathName("gov.nist");
			sipStack=factory.createSipStack(p);
			headers=factory.createHeaderFactory();
			addresses=factory.createAddressFactory();
			messages=factory.createMessageFactory();
			ListeningPoint lp=sipStack.createListeningPoint(localIp, localPort, ListeningPoint.UDP);
			provider=sipStack.createSipProvider(lp);
			provider.addSipListener(this);
			sipStack.start();
			for (Thread t : Thread.getAllStackTraces().keySet())
			{
				if (!before.contains(t) && t.getName().startsWith("EventScanner")) scanners.add(t);
			}
		}
		// One Call-ID serves every REGISTER of this run, so refreshes and the final unregister all
		// update the same binding.
		registerCallId=provider.getNewCallId().getCallId();
		// Set before the thread starts, or runLoop() would leave at once.
		running=true;
		config.log(5, "EVENT, sipstack started "+user+" at "+localIp+":"+localPort+" registrar "+server);
		thread=new Thread(new Runnable()
		{
			public void run()
			{
				runLoop();
			}
		}, "SipStackCore");
		thread.start();
	}

	// The stack thread: registers, re-registers before expiry and notices a registrar that does not answer
	private void runLoop()
	{
		while (running)
		{
			try
			{
				long now=SipConfig.now();
				// The loop gives up on a REGISTER after 5 s even when the transaction timeout has
				// not fired yet.
				if (registerPending && now-registerSentAt>RESPONSE_TIMEOUT)
				{
					registerPending=false;
					registerFailed("timeout");
				}
				// nextRegister starts at 0, so the first pass registers at once; mode 0 leaves
				// registration alone.
				if (mode==1 && !registerPending && now>=nextRegister) register(REGISTER_EXPIRES);
				synchronized (lock)
				{
					// Checking running under the lock stops the loop from waiting after shutdown()
					// has already sent its notify.
					if (running) lock.wait(250L);
				}
			}
			catch (InterruptedException e)
			{
				break;
			}
			catch (Throwable e)
			{
				config.log(2, "EVENT, sipstack loop "+e);
				// Any other error pushes the next attempt 30 s away, so a failing register does
				// not spin.
				nextRegister=SipConfig.now()+REGISTER_RETRY;
			}
		}
	}

	// Unregisters, ends the calls and stops the JAIN-SIP stack (about 1 s); sync false does it on a thread of its own
	public void stop(boolean sync)
	{
		// With true the caller blocks for up to about 1 s of unregistering plus up to 2 s of
		// thread join.
		if (sync)
		{
			shutdown();
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				shutdown();
			}
		}, "SipStackCore stop").start();
	}

	private void shutdown()
	{
		synchronized (this)
		{
			// A second call, or a stack that never started, returns here.
			if (stopping || sipStack==null) return;
			stopping=true;
		}
		// Clearing running and then notifying wakes the loop so it ends.
		running=false;
		synchronized (lock)
		{
			lock.notifyAll();
		}
		try
		{
			// Loops over a copy, because hangupCall() ends each call and end() removes it from the
			// table.
			for (CallManager.SipCall c : callManager.list()) hangupCall(c);
			// Unregisters only when registered, then polls every 20 ms for up to 1 s;
			// registerAnswered() or a timeout clears registerPending.
			if (config.connectionState==2)
			{
				register(0);
				long end=SipConfig.now()+1000L;
				while (registerPending && SipConfig.now()<end) Thread.sleep(20L);
			}
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack stop "+e);
		}
		try
		{
			// In its own try, so a failure here still lets the threads be interrupted and the
			// state be reset.
			sipStack.stop();
		}
		catch (RuntimeException e)
		{
			config.log(3, "EVENT, sipstack stop "+e);
		}
		for (Thread t : scanners) t.interrupt();
		try
		{
			// The join is skipped when shutdown() runs on the stack thread itself, which would
			// otherwise wait on itself.
			if (thread!=null && thread!=Thread.currentThread()) thread.join(2000L);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		registerPending=false;
		// Reported even when the unregister got no answer in time.
		setRegistration(0, "Not registered");
		config.log(5, "EVENT, sipstack stopped "+user);
	}

	// 1: stay registered (the default); 0: unregister and stay so, the stack keeps running
	public void setMode(int mode)
	{
		this.mode=mode;
		config.log(5, "EVENT, sipstack mode "+mode);
		if (!running) return;
		// Unregisters only when registered. Zeroing nextRegister and notifying makes the loop act
		// on its next pass in mode 1.
		if (mode==0 && config.connectionState==2) register(0);
		nextRegister=0L;
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	// Blocks until the stack thread has ended
	public void waitFor() throws InterruptedException
	{
		Thread t=thread;
		if (t!=null) t.join();
	}

	public boolean isRunning()
	{
		// False for a start() that returned early without a username or server, because the thread
		// was never created.
		return running && thread!=null && thread.isAlive();
	}

	// ---------------------------------------------------------------- registration

	private void register(int expires)
	{
		try
		{
			registerCSeq++;
			String aor=aor();
			// A fresh From tag for each REGISTER, and the To carries no tag.
			Request r=messages.createRequest(addresses.createURI("sip:"+server), Request.REGISTER,
					headers.createCallIdHeader(registerCallId), headers.createCSeqHeader(registerCSeq, Request.REGISTER),
					headers.createFromHeader(addresses.createAddress(aor), newTag()),
					headers.createToHeader(addresses.createAddress(aor), null), via(), headers.createMaxForwardsHeader(70));
			r.addHeader(contact());
			r.addHeader(headers.createExpiresHeader(expires));
			// Kept so that registerAnswered() knows an expires of 0 was an unregister.
			registerExpires=expires;
			registerPending=true;
			registerSentAt=SipConfig.now();
			// State 1 is shown only for the first registration or after a failure; refreshes while
			// registered keep state 2. The current text is passed back unchanged.
			if (expires>0 && config.connectionState!=2) setRegistration(1, config.statusText);
			provider.getNewClientTransaction(r).sendRequest();
		}
		catch (Throwable e)
		{
			// A failure to build or send counts as a failed registration, with a retry after 30 s.
			registerPending=false;
			config.log(2, "EVENT, sipstack register "+e);
			registerFailed(e.toString());
		}
	}

	private void registerAnswered(Response r)
	{
		registerPending=false;
		int code=r.getStatusCode();
		// A 401 or 407 reaches this point only when authenticate() declined to answer it.
		if (code>=300)
		{
			registerFailed(code+" "+r.getReasonPhrase());
			return;
		}
		if (registerExpires==0)
		{
			setRegistration(0, "Not registered");
			return;
		}
		// The server's Expires header overrides the requested value, and a Contact on our port
		// with its own expires overrides both.
		int expires=registerExpires;
		ExpiresHeader eh=(ExpiresHeader) r.getHeader(ExpiresHeader.NAME);
		if (eh!=null) expires=eh.getExpires();
		ListIterator<?> it=r.getHeaders(ContactHeader.NAME);
		while (it!=null && it.hasNext())
		{
			ContactHeader ch=(ContactHeader) it.next();
			URI uri=ch.getAddress().getURI();
			if (uri instanceof SipURI && ((SipURI) uri).getPort()==localPort && ch.getExpires()>0) expires=ch.getExpires();
		}
		// Refreshes early by half the granted time, capped at 30 s. Example: 300 s gives a refresh
		// after 270 s, and 40 s gives one after 20 s. A granted 0 gives an immediate re-REGISTER.
		nextRegister=SipConfig.now()+(expires-Math.min(30, expires/2))*1000L;
		resetState=0;
		setRegistration(2, "Registered");
	}

	private void registerFailed(String why)
	{
		config.log(3, "EVENT, sipstack register failed "+why);
		resetState=1;
		nextRegister=SipConfig.now()+REGISTER_RETRY;
		setRegistration(3, "Register Failed");
	}

	private void setRegistration(int state, String text)
	{
		// The config fields are set before the callback, so code reading them from there sees the
		// new state.
		config.connectionState=state;
		config.statusText=text;
		PhoneService.onRegistrationState(state, text);
	}

	// ---------------------------------------------------------------- calls

	// Places a call to sip:number@server; mode 2 offers video as well (1: audio). The line is the GUI's; each call takes the next entry of the call table
	public boolean dial(int line, int mode, String number)
	{
		try
		{
			// Not running, or a blank number, returns false with nothing sent.
			if (!running || number==null || number.trim().length()<=0) return false;
			number=number.trim();
			CallManager.SipCall c=new CallManager.SipCall();
			c.number=number;
			c.display=number;
			// mode 2 asks for video; videoLine follows it, so an audio-only call never gets an
			// m=video line.
			c.video=mode==2;
			c.videoLine=c.video;
			c.startTime=SipConfig.now();
			Request r=newRequest(Request.INVITE, uri(number));
			// The Call-ID is taken from the request so that responses can find the call through
			// find().
			c.callId=((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
			r.setContent(sdp(c, "sendrecv"), sdpType());
			ClientTransaction ct=provider.getNewClientTransaction(r);
			c.inviteTransaction=ct;
			// The early dialog of the client transaction; the 2xx replaces it, and authenticate()
			// does too on a retry.
			c.dialog=ct.getDialog();
			c.state=CallManager.STATE_CALLING;
			// The call is added and reported before sending, so a fast response already finds it.
			callManager.add(c);
			config.log(5, "EVENT, sipstack dial "+number+(c.video ? " video" : ""));
			PhoneService.onCallState(this, c);
			ct.sendRequest();
			return true;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack dial "+e);
			return false;
		}
	}

	// Ends a call: CANCEL when not answered yet, BYE when answered, 486 for a ringing incoming call
	public boolean hangup(int line, String reason)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null) return false;
		config.log(5, "EVENT, sipstack hangup "+c.number+" ("+reason+")");
		return hangupCall(c);
	}

	private boolean hangupCall(CallManager.SipCall c)
	{
		try
		{
			// Checked in order: a ringing incoming call gets a 486, a connected call a BYE, and an
			// unanswered outgoing call a CANCEL. Anything else, such as an outgoing call without a
			// transaction, is only ended here.
			if (c.incoming && c.state==CallManager.STATE_RINGING)
			{
				c.rejected=true;
				respond(c, Response.BUSY_HERE, null);
			}
			else if (c.state==CallManager.STATE_CONNECTED)
			{
				sendInDialog(c, Request.BYE, null, null);
			}
			else if (!c.incoming && c.inviteTransaction!=null)
			{
				c.rejected=true;
				// The CANCEL is built from the INVITE's own transaction; the 487 that follows
				// finds no call, because end() below has already removed it.
				provider.getNewClientTransaction(c.inviteTransaction.createCancel()).sendRequest();
			}
			// The call is ended locally at once, without waiting for the other side.
			end(c);
			return true;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack hangup "+e);
			// The call is removed even when sending fails, so the table never keeps it.
			end(c);
			return false;
		}
	}

	// Answers the ringing incoming call (line -2) with 200 and our SDP
	public void accept(int line)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null || !c.incoming || c.state!=CallManager.STATE_RINGING) return;
		try
		{
			ringing=false;
			// Video is answered only when the user chose 2 and the offer's m=video has a nonzero
			// port. videoLine is set for any m=video line, port 0 included, so the answer keeps
			// the same media lines as the offer.
			c.video=videoMode==2 && mediaPort(c.remoteSdp, "video")>0;
			c.videoLine=mediaPort(c.remoteSdp, "video")>=0;
			// Must come before answer(), so our SDP uses the offer's first video format.
			takeVideoFormat(c);
			respond(c, Response.OK, answer(c, c.remoteSdp));
			c.state=CallManager.STATE_CONNECTED;
			c.answered=true;
			config.log(5, "EVENT, sipstack accept "+c.number);
			PhoneService.onCallState(this, c);
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack accept "+e);
		}
	}

	// Declines the ringing incoming call (line -2) with 486
	public void reject(int line)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null || !c.incoming || c.state!=CallManager.STATE_RINGING) return;
		config.log(5, "EVENT, sipstack reject "+c.number);
		hangupCall(c);
	}

	// Silences the ringing incoming call; nothing is sent, the caller gives up by itself
	public void ignoreCall()
	{
		// The call stays in the table as ringing; a CANCEL from the caller ends it later.
		CallManager.SipCall c=callManager.get(-2);
		ringing=false;
		if (c!=null) c.ignored=true;
		config.log(5, "EVENT, sipstack ignore call");
	}

	public void stopRing()
	{
		if (ringing) config.log(5, "EVENT, sipstack stop ring");
		ringing=false;
	}

	// No media here: the mute state is kept for the call
	public boolean mute(int line, boolean mute, int what)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null) return false;
		c.muted=mute;
		config.log(5, "EVENT, sipstack mute "+mute+" ("+what+")");
		return true;
	}

	// Puts the call on hold (re-INVITE sendonly) or takes it off (sendrecv); true once the other party answered 200
	public boolean hold(int line, boolean hold)
	{
		CallManager.SipCall c=null;
		// To resume with line -1, the last held call in table order is taken, because get(-1)
		// skips held calls. Example: with [A held, B held] this gives B.
		if (line==-1 && !hold)
		{
			for (CallManager.SipCall h : callManager.list())
			{
				if (h.hold) c=h;
			}
		}
		if (c==null) c=callManager.get(line);
		return holdCall(c, hold);
	}

	private boolean holdCall(CallManager.SipCall c, boolean hold)
	{
		if (c==null || c.state!=CallManager.STATE_CONNECTED) return false;
		// The flag is set before the re-INVITE because sdp() reads it for the direction, and it is
		// restored when no 200 arrives within 5 s.
		boolean was=c.hold;
		c.hold=hold;
		if (reinvite(c, true))
		{
			config.log(5, "EVENT, sipstack hold "+hold+" "+c.number);
			return true;
		}
		c.hold=was;
		return false;
	}

	// Forwards the ringing incoming call: 302 with Contact sip:number@server
	public void forward(int line, String number)
	{
		// -1 is mapped to -2, so the ringing call is forwarded rather than the current one.
		if (line==-1) line=-2;
		CallManager.SipCall c=callManager.get(line);
		if (c==null || !c.incoming || c.state!=CallManager.STATE_RINGING || number==null || number.trim().length()<=0) return;
		try
		{
			c.rejected=true;
			respond(c, Response.MOVED_TEMPORARILY, uri(number.trim()));
			config.log(5, "EVENT, sipstack forward "+c.number+" to "+number);
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack forward "+e);
		}
		// The call is ended even when the 302 could not be sent.
		end(c);
	}

	// Blind transfer of the call on line to number (REFER); "" connects the two current calls: the first is REFERred to the second's party, the second is hung up
	public boolean transfer(int line, String number)
	{
		try
		{
			CallManager.SipCall c;
			String target;
			if (number==null || number.trim().length()<=0)
			{
				List<CallManager.SipCall> connected=new ArrayList<CallManager.SipCall>();
				for (CallManager.SipCall x : callManager.list())
				{
					if (x.state==CallManager.STATE_CONNECTED) connected.add(x);
				}
				// Fewer than two connected calls does nothing. In table order, the oldest
				// connected call is REFERred to the number of the next one.
				if (connected.size()<2) return false;
				c=connected.get(0);
				target=uri(connected.get(1).number);
				// That second call is hung up before the REFER is built.
				hangupCall(connected.get(1));
			}
			else
			{
				c=callManager.get(line);
				target=uri(number.trim());
			}
			// With a number given, the call on line must itself be connected.
			if (c==null || c.state!=CallManager.STATE_CONNECTED) return false;
			Request r=c.dialog.createRequest(Request.REFER);
			r.addHeader(headers.createReferToHeader(addresses.createAddress(target)));
			r.addHeader(headers.createHeader("Referred-By", "<"+aor()+">"));
			// Set before sending so an early NOTIFY finds it; a REFER failure or a NOTIFY of 300
			// or more clears it.
			c.transferred=true;
			send(c, r);
			config.log(5, "EVENT, sipstack transfer "+c.number+" to "+target);
			return true;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack transfer "+e);
			return false;
		}
	}

	// Conference: "" takes every held call off hold so that all calls are up; a number is dialled as a further leg
	public boolean conference(String number)
	{
		// Audio (mode 1); dial() does not use the line argument.
		if (number!=null && number.trim().length()>0) return dial(1, 1, number);
		boolean ok=true;
		for (CallManager.SipCall c : callManager.list())
		{
			// &= goes on trying every held call after one fails, and a single failure makes the
			// result false. Each try can block for up to 5 s.
			if (c.hold) ok&=holdCall(c, false);
		}
		config.log(5, "EVENT, sipstack conference of "+callManager.getConnectedCallCount()+" calls");
		return ok;
	}

	// Sends the key param in the call on line as INFO application/dtmf-relay lasting code ms
	public boolean sendCommand(int line, String param, int code)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null || c.state!=CallManager.STATE_CONNECTED || param==null || param.length()<=0) return false;
		try
		{
			// Example: param "5" with code 160 sends the body "Signal=5\r\nDuration=160\r\n".
			sendInDialog(c, Request.INFO, "Signal="+param+"\r\nDuration="+code+"\r\n", headers.createContentTypeHeader("application", "dtmf-relay"));
			config.log(5, "EVENT, sipstack dtmf "+param);
			return true;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack sendCommand "+e);
			return false;
		}
	}

	// kind 2 (the one the API sends): an OPTIONS probe to the number param through the registrar; the answer goes to PhoneService.presenceStatus
	public boolean sendRequest(int kind, String param)
	{
		if (kind!=2 || !running || param==null || param.trim().length()<=0) return false;
		try
		{
			String number=param.trim();
			Request r=newRequest(Request.OPTIONS, uri(number));
			// The Call-ID is mapped before sending, so the response or the timeout can find the
			// number; both remove the entry.
			probes.put(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId(), number);
			provider.getNewClientTransaction(r).sendRequest();
			return true;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack sendRequest "+e);
			return false;
		}
	}

	// Sends a MESSAGE. msg is "number,text" (the text is everything after the first comma); line is not used
	public boolean sendMessage(int line, String msg)
	{
		if (!running || msg==null) return false;
		int comma=msg.indexOf(',');
		// A missing comma, or one at index 0 with no number before it, gives false. Example:
		// "1234,hi, there" sends "hi, there" to 1234.
		if (comma<=0) return false;
		try
		{
			String number=msg.substring(0, comma).trim();
			Request r=newRequest(Request.MESSAGE, uri(number));
			ContentTypeHeader type=headers.createContentTypeHeader("text", "plain");
			type.setParameter("charset", "UTF-8");
			r.setContent(msg.substring(comma+1).getBytes("UTF-8"), type);
			provider.getNewClientTransaction(r).sendRequest();
			config.log(5, "EVENT, sipstack message to "+number);
			return true;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack sendMessage "+e);
			return false;
		}
	}

	// Presence of comma-separated numbers: one OPTIONS probe each ("3" available on 200, "0" offline otherwise)
	public void checkPresence(String numbers)
	{
		if (numbers==null) return;
		for (String n : numbers.split(","))
		{
			if (n.trim().length()>0) sendRequest(2, n.trim());
		}
	}

	public boolean isValidNumber(String s)
	{
		// After trimming, at least one of these characters is needed, so an empty string fails.
		return s!=null && s.trim().matches("[A-Za-z0-9+*#._\\-]+");
	}

	// RTP payload type of the negotiated video (126 when there is none): the video sender's payload type
	public int getVideoPayloadType()
	{
		String f=videoFormat();
		try
		{
			// A null format or one that is not a number falls back to 126.
			if (f!=null) return Integer.parseInt(f);
		}
		catch (NumberFormatException e)
		{
		}
		return 126;
	}

	public String getStatusText()
	{
		return config.statusText;
	}

	// A rating request is due while the current call is an outgoing one
	public boolean needsRating()
	{
		CallManager.SipCall c=callManager.get(-1);
		return c!=null && !c.incoming;
	}

	// 1 after a failed registration: the app should reconnect
	public int getResetState()
	{
		return resetState;
	}

	// Display name (or number) of the incoming call: the ringing one, else the current call when it is incoming
	public String getIncomingDisplay(int line)
	{
		// -1 means the ringing call here; without one the current call is used, and "" comes back
		// when that call is outgoing.
		CallManager.SipCall c=callManager.get(line==-1 ? -2 : line);
		if (c==null) c=callManager.get(-1);
		return c!=null && c.incoming ? c.display : "";
	}

	// Incoming (ringing) call, else the current call: the other party offers video
	public boolean hasVideo()
	{
		CallManager.SipCall c=callManager.get(-2);
		if (c==null) c=callManager.get(-1);
		// A port of 0 counts as no video; an SDP without an m=video line gives -1, which also
		// fails the test.
		return c!=null && mediaPort(c.remoteSdp, "video")>0;
	}

	// Chosen before accept(): 2 accepts an offered video, 0 answers audio only
	public void setVideoMode(int mode)
	{
		videoMode=mode;
	}

	// Before a dial: the video choice and the ringing state of the last call are cleared
	public void prepareCall(String number)
	{
		videoMode=0;
		ringing=false;
		config.log(5, "EVENT, sipstack prepare call "+number);
	}

	// Adds video to the call (re-INVITE with an m=video line)
	public void addVideo(int line, int what)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null || c.state!=CallManager.STATE_CONNECTED || c.video) return;
		c.video=true;
		c.videoLine=true;
		// On failure only video is reset; videoLine stays true, so later SDPs keep an m=video line
		// with port 0.
		if (!reinvite(c, false)) c.video=false;
	}

	// Removes video from the call (re-INVITE with the m=video port 0)
	public void removeVideo(int line)
	{
		CallManager.SipCall c=callManager.get(line);
		if (c==null || c.state!=CallManager.STATE_CONNECTED || !c.video) return;
		c.video=false;
		// The outcome is not checked, so video stays off locally whatever the other side answers.
		reinvite(c, false);
	}

	// "MPEG" when the negotiated video is MPEG-4, else "3GPP"
	public String getVideoFormat()
	{
		// Compares with the upper-cased codec name, e.g. "MP4V-ES" from an rtpmap of
		// MP4V-ES/90000.
		return "MP4V-ES".equals(videoCodec()) ? "MPEG" : "3GPP";
	}

	// "H264" when the negotiated video is H.264, else "H263"
	public String getVideoCodec()
	{
		String codec=videoCodec();
		return codec!=null && codec.startsWith("H264") ? "H264" : "H263";
	}

	// Where the video RTP goes: the other party's address and m=video port of the current call, or null
	InetSocketAddress getRemoteVideoAddress()
	{
		CallManager.SipCall c=callManager.get(-1);
		if (c==null || !c.video || c.state!=CallManager.STATE_CONNECTED) return null;
		int port=mediaPort(c.remoteSdp, "video");
		String address=connection(c.remoteSdp, "video");
		// A port of 0 (video declined) or no c= line gives null.
		if (port<=0 || address==null) return null;
		return new InetSocketAddress(address, port);
	}

	private void end(CallManager.SipCall c)
	{
		// The guard makes end() run once per call, even when a hangup is followed by a BYE or a
		// late response.
		if (c.state==CallManager.STATE_ENDED) return;
		c.state=CallManager.STATE_ENDED;
		callManager.remove(c);
		// The ringing flag is cleared only when no other incoming call still rings.
		if (callManager.get(-2)==null) ringing=false;
		// Releases a blocked reinvite(); reinviteOk is still false, so it returns false.
		if (c.reinvite!=null) c.reinvite.countDown();
		config.log(5, "EVENT, sipstack call ended "+c.number+" "+c.statusCode);
		PhoneService.onCallState(this, c);
	}

	// Sends a re-INVITE with our current SDP; wait: block until the answer and give its outcome
	private boolean reinvite(CallManager.SipCall c, boolean wait)
	{
		try
		{
			// The version is raised so the other side sees a changed SDP.
			c.sdpVersion++;
			CountDownLatch latch=new CountDownLatch(1);
			c.reinviteOk=false;
			// Stored in the call before sending, so the response handler can count it down.
			c.reinvite=latch;
			sendInDialog(c, Request.INVITE, sdp(c, c.hold ? "sendonly" : "sendrecv"), sdpType());
			if (!wait) return true;
			// await() gives false when 5 s pass with no answer; a countdown after a failure, a
			// timeout or end() gives true but leaves reinviteOk false.
			return latch.await(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS) && c.reinviteOk;
		}
		catch (Throwable e)
		{
			config.log(2, "EVENT, sipstack re-INVITE "+e);
			return false;
		}
	}

	// ---------------------------------------------------------------- SIP events

	public void processRequest(RequestEvent e)
	{
		try
		{
			Request req=e.getRequest();
			String method=req.getMethod();
			String callId=((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
			CallManager.SipCall c=callManager.find(callId);
			// ACKs get no answer, and nothing in them is used.
			if (method.equals(Request.ACK)) return;
			ServerTransaction st=e.getServerTransaction();
			if (st==null)
			{
				try
				{
					// The first copy of a request creates the server transaction; a retransmission
					// throws TransactionAlreadyExistsException and is dropped, because the
					// existing transaction already answers it.
					st=provider.getNewServerTransaction(req);
				}
				catch (TransactionAlreadyExistsException retransmission)
				{
					return;
				}
			}
			if (method.equals(Request.INVITE))
			{
				// An INVITE for a connected call is a re-INVITE; any other INVITE starts a new
				// incoming call below.
				if (c!=null && c.state==CallManager.STATE_CONNECTED)
				{
					// re-INVITE: hold / resume / video from the other party
					c.remoteSdp=body(req);
					String dir=direction(c.remoteSdp);
					c.remoteHold=dir.equals("sendonly") || dir.equals("inactive");
					boolean hadVideo=c.video;
					// For a re-INVITE, video follows the other party's offer, not videoMode.
					c.video=mediaPort(c.remoteSdp, "video")>0;
					c.videoLine=c.videoLine || mediaPort(c.remoteSdp, "video")>=0;
					takeVideoFormat(c);
					c.sdpVersion++;
					Response ok=messages.createResponse(Response.OK, req);
					ok.addHeader(contact());
					ok.setContent(answer(c, c.remoteSdp), sdpType());
					st.sendResponse(ok);
					config.log(5, "EVENT, sipstack remote "+(c.remoteHold ? "hold " : "resume ")+c.number);
					// The GUI is told only when video went on or off.
					if (c.video!=hadVideo) PhoneService.onRemoteVideo(c.video);
					return;
				}
				c=new CallManager.SipCall();
				c.incoming=true;
				c.callId=callId;
				FromHeader from=(FromHeader) req.getHeader(FromHeader.NAME);
				c.number=userOf(from.getAddress());
				c.display=from.getAddress().getDisplayName()!=null ? from.getAddress().getDisplayName() : c.number;
				c.serverTransaction=st;
				c.dialog=st.getDialog();
				// One To tag per call, so the 180 and the final response carry the same tag.
				c.localTag=newTag();
				c.remoteSdp=body(req);
				c.startTime=SipConfig.now();
				c.state=CallManager.STATE_RINGING;
				callManager.add(c);
				ringing=true;
				// A 180 goes out at once; the call then waits for accept, reject, forward, ignore
				// or a CANCEL.
				respond(c, Response.RINGING, null);
				config.log(5, "EVENT, sipstack incoming call from "+c.number);
				PhoneService.onCallState(this, c);
				return;
			}
			boolean known=method.equals(Request.CANCEL) || method.equals(Request.BYE) || method.equals(Request.MESSAGE)
					|| method.equals(Request.INFO) || method.equals(Request.OPTIONS) || method.equals(Request.NOTIFY);
			// These methods get 200 and all others 405. For a CANCEL the 200 answers the CANCEL
			// itself; the INVITE gets its 487 below.
			st.sendResponse(messages.createResponse(known ? Response.OK : Response.METHOD_NOT_ALLOWED, req));
			if (method.equals(Request.CANCEL))
			{
				if (c!=null && c.incoming && c.state==CallManager.STATE_RINGING)
				{
					respond(c, Response.REQUEST_TERMINATED, null);
					end(c);
				}
			}
			else if (method.equals(Request.BYE))
			{
				// A BYE for an unknown call is still answered 200.
				if (c!=null) end(c);
			}
			else if (method.equals(Request.MESSAGE))
			{
				String from=userOf(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress());
				config.log(5, "EVENT, sipstack message from "+from);
				PhoneService.onMessage(from, body(req));
			}
			else if (method.equals(Request.INFO))
			{
				config.log(5, "EVENT, sipstack info "+body(req).trim());
			}
			else if (method.equals(Request.NOTIFY))
			{
				// progress of our REFER: "SIP/2.0 200 OK" ends the transferred call
				String frag=body(req).trim();
				// Example: "SIP/2.0 200 OK" splits into parts[1] = "200".
				String[] parts=frag.split(" ");
				if (c!=null && c.transferred && parts.length>1 && frag.startsWith("SIP/"))
				{
					// A second word that is not a number throws, and the outer catch logs it.
					int code=Integer.parseInt(parts[1]);
					config.log(5, "EVENT, sipstack transfer status "+code);
					// Provisional codes leave the transfer pending; a 2xx hangs up our leg with a
					// BYE.
					if (code>=200 && code<300) hangupCall(c);
					else if (code>=300) c.transferred=false;
				}
			}
		}
		catch (Throwable t)
		{
			config.log(2, "EVENT, sipstack processRequest "+t);
		}
	}

	public void processResponse(ResponseEvent e)
	{
		try
		{
			Response r=e.getResponse();
			int code=r.getStatusCode();
			CSeqHeader cseq=(CSeqHeader) r.getHeader(CSeqHeader.NAME);
			String method=cseq.getMethod();
			String callId=((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
			ClientTransaction ct=e.getClientTransaction();
			CallManager.SipCall c=callManager.find(callId);
			if (code<200)
			{
				// 180 and 183 move a dialling call to ringing; 100 changes nothing, and so does a
				// second 180.
				if (method.equals(Request.INVITE) && code>=180 && c!=null && c.state==CallManager.STATE_CALLING)
				{
					c.state=CallManager.STATE_RINGING;
					PhoneService.onCallState(this, c);
				}
				return;
			}
			// The retry comes first; when it was sent, the 401 or 407 is not handled as a final
			// answer.
			if ((code==Response.UNAUTHORIZED || code==Response.PROXY_AUTHENTICATION_REQUIRED) && ct!=null && authenticate(ct, r, c)) return;
			if (method.equals(Request.REGISTER))
			{
				// Only the answer to the current REGISTER counts; other CSeqs and Call-IDs are
				// ignored.
				if (callId.equals(registerCallId) && cseq.getSeqNumber()==registerCSeq) registerAnswered(r);
			}
			else if (method.equals(Request.INVITE))
			{
				if (code<300)
				{
					if (ct==null) return;	// a retransmitted 200: already acknowledged
					Dialog d=e.getDialog();
					// The ACK is sent for every 2xx that has a transaction, even when the call is
					// gone, because acknowledging it is up to us.
					d.sendAck(d.createAck(cseq.getSeqNumber()));
					if (c==null)
					{
						// answered after we gave up: end it
						Request bye=d.createRequest(Request.BYE);
						d.sendRequest(provider.getNewClientTransaction(bye));
						return;
					}
					c.remoteSdp=body(r);
					c.statusCode=code;
					// Video stays on only when the answer has an m=video line with a nonzero port.
					c.video=c.video && mediaPort(c.remoteSdp, "video")>0;	// video declined in the answer
					// A connected call means this 2xx answers our re-INVITE: the remote hold is
					// updated and the waiter released.
					if (c.state==CallManager.STATE_CONNECTED)
					{
						c.remoteHold=direction(c.remoteSdp).equals("sendonly") || direction(c.remoteSdp).equals("inactive");
						c.reinviteOk=true;
						if (c.reinvite!=null) c.reinvite.countDown();
						return;
					}
					// The confirmed dialog of the response replaces the early one.
					c.dialog=d;
					c.state=CallManager.STATE_CONNECTED;
					c.answered=true;
					config.log(5, "EVENT, sipstack answered "+c.number);
					PhoneService.onCallState(this, c);
				}
				else if (c!=null)
				{
					// A failed re-INVITE releases the waiter without reinviteOk, so holdCall()
					// restores the flag; the call stays up.
					if (c.state==CallManager.STATE_CONNECTED)
					{
						if (c.reinvite!=null) c.reinvite.countDown();
						return;
					}
					c.statusCode=code;
					config.log(5, "EVENT, sipstack call failed "+c.number+" "+code+" "+r.getReasonPhrase());
					// Example: a 486 ends the dialling call with statusCode 486.
					end(c);
				}
			}
			else if (method.equals(Request.OPTIONS))
			{
				String number=probes.remove(callId);
				// A 2xx reports "3" and any other final code "0", including a 401 or 407 that was
				// not answered.
				if (number!=null) PhoneService.onPresence(number, code<300 ? "3" : "0");
			}
			else if (method.equals(Request.REFER))
			{
				if (c!=null && code>=300) c.transferred=false;
				config.log(5, "EVENT, sipstack refer "+code);
			}
			else
			{
				config.log(5, "EVENT, sipstack "+method+" "+code);
			}
		}
		catch (Throwable t)
		{
			config.log(2, "EVENT, sipstack processResponse "+t);
		}
	}

	public void processTimeout(TimeoutEvent e)
	{
		try
		{
			// Timeouts of server transactions are ignored.
			if (e.isServerTransaction()) return;
			Request req=e.getClientTransaction().getRequest();
			String method=req.getMethod();
			String callId=((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
			config.log(3, "EVENT, sipstack timeout "+method);
			if (method.equals(Request.REGISTER))
			{
				// Matched to the current REGISTER and only while pending, so a timeout that
				// runLoop() already handled is not reported twice.
				if (callId.equals(registerCallId) && ((CSeqHeader) req.getHeader(CSeqHeader.NAME)).getSeqNumber()==registerCSeq && registerPending)
				{
					registerPending=false;
					registerFailed("timeout");
				}
			}
			else if (method.equals(Request.OPTIONS))
			{
				String number=probes.remove(callId);
				if (number!=null) PhoneService.onPresence(number, "0");
			}
			else if (method.equals(Request.INVITE))
			{
				CallManager.SipCall c=callManager.find(callId);
				if (c==null) return;
				if (c.state==CallManager.STATE_CONNECTED)
				{
					// A timed-out re-INVITE only releases the waiter; the call stays up.
					if (c.reinvite!=null) c.reinvite.countDown();
					return;
				}
				// A call still being set up ends with 408 as its status.
				c.statusCode=Response.REQUEST_TIMEOUT;
				end(c);
			}
		}
		catch (Throwable t)
		{
			config.log(2, "EVENT, sipstack processTimeout "+t);
		}
	}

	public void processIOException(IOExceptionEvent e)
	{
		config.log(3, "EVENT, sipstack io error "+e.getHost()+":"+e.getPort());
	}

	public void processTransactionTerminated(TransactionTerminatedEvent e)
	{
	}

	public void processDialogTerminated(DialogTerminatedEvent e)
	{
	}

	// ---------------------------------------------------------------- helpers

	// Digest answer to a 401/407 for an out-of-dialog request (REGISTER, INVITE, MESSAGE, OPTIONS); false when it cannot be answered
	private boolean authenticate(ClientTransaction ct, Response r, CallManager.SipCall c) throws Exception
	{
		Request old=ct.getRequest();
		boolean proxy=r.getStatusCode()==Response.PROXY_AUTHENTICATION_REQUIRED;
		WWWAuthenticateHeader challenge=(WWWAuthenticateHeader) r.getHeader(proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
		// Without a challenge or a password there is no retry, and the response is treated as
		// final.
		if (challenge==null || password.length()<=0) return false;
		AuthorizationHeader previous=(AuthorizationHeader) old.getHeader(proxy ? ProxyAuthorizationHeader.NAME : AuthorizationHeader.NAME);
		// When the request already carried credentials, it is retried only for stale=true (a fresh
		// nonce), so a wrong password fails once instead of looping.
		if (previous!=null && !"true".equalsIgnoreCase(challenge.getParameter("stale"))) return false;
		// An INVITE is retried only while its call is still being set up; after a hangup the call
		// is gone.
		if (old.getMethod().equals(Request.INVITE) && (c==null || c.state!=CallManager.STATE_CALLING && c.state!=CallManager.STATE_RINGING)) return false;

		// The clone keeps the Call-ID, tags and body; the CSeq is raised by one and a new Via (new
		// branch) makes it a new transaction.
		Request req=(Request) old.clone();
		CSeqHeader cseq=(CSeqHeader) req.getHeader(CSeqHeader.NAME);
		cseq.setSeqNumber(cseq.getSeqNumber()+1);
		req.removeHeader(ViaHeader.NAME);
		req.addHeader(via().get(0));
		String realm=challenge.getRealm();
		String nonce=challenge.getNonce();
		String uri=req.getRequestURI().toString();
		// Digest as in RFC 2617: HA1 = MD5(user:realm:password), HA2 = MD5(method:uri).
		String ha1=md5(user+":"+realm+":"+password);
		String ha2=md5(req.getMethod()+":"+uri);
		AuthorizationHeader auth=proxy ? headers.createProxyAuthorizationHeader("Digest") : headers.createAuthorizationHeader("Digest");
		auth.setUsername(user);
		auth.setRealm(realm);
		auth.setNonce(nonce);
		auth.setURI(req.getRequestURI());
		auth.setAlgorithm("MD5");
		if (challenge.getOpaque()!=null) auth.setOpaque(challenge.getOpaque());
		String qop=challenge.getQop();
		if (qop!=null && qop.contains("auth"))
		{
			// With qop the response is MD5(HA1:nonce:nc:cnonce:auth:HA2), with nc fixed at
			// 00000001 to match setNonceCount(1); without qop it is MD5(HA1:nonce:HA2).
			String cnonce=Long.toHexString(random.nextLong());
			auth.setQop("auth");
			auth.setNonceCount(1);
			auth.setCNonce(cnonce);
			auth.setResponse(md5(ha1+":"+nonce+":00000001:"+cnonce+":auth:"+ha2));
		}
		else auth.setResponse(md5(ha1+":"+nonce+":"+ha2));
		req.removeHeader(proxy ? ProxyAuthorizationHeader.NAME : AuthorizationHeader.NAME);
		req.addHeader(auth);

		ClientTransaction next=provider.getNewClientTransaction(req);
		if (req.getMethod().equals(Request.REGISTER))
		{
			// registerCSeq follows the retry so its answer matches in processResponse(), and
			// registerSentAt restarts the 5 s timeout.
			registerCSeq=cseq.getSeqNumber();
			registerSentAt=SipConfig.now();
		}
		else if (req.getMethod().equals(Request.INVITE))
		{
			// The call switches to the new transaction and dialog, so a CANCEL and the 2xx
			// handling use the retried INVITE.
			c.inviteTransaction=next;
			c.dialog=next.getDialog();
		}
		next.sendRequest();
		return true;
	}

	private static String md5(String s) throws Exception
	{
		byte[] d=MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder b=new StringBuilder();
		// Two lowercase hex digits per byte, 32 characters in all.
		for (byte x : d) b.append(String.format("%02x", x & 0xff));
		return b.toString();
	}

	// An out-of-dialog request from our AOR to target (R-URI and To), through the registrar named in the R-URI
	private Request newRequest(String method, String target) throws Exception
	{
		Address to=addresses.createAddress(target);
		// Each out-of-dialog request gets a new Call-ID, CSeq 1 and a new From tag.
		Request r=messages.createRequest(to.getURI(), method, provider.getNewCallId(), headers.createCSeqHeader(1L, method),
				headers.createFromHeader(addresses.createAddress(aor()), newTag()), headers.createToHeader(to, null),
				via(), headers.createMaxForwardsHeader(70));
		r.addHeader(contact());
		return r;
	}

	// In-dialog request; createRequest puts a Contact without user part, so ours replaces it
	private void sendInDialog(CallManager.SipCall c, String method, String body, ContentTypeHeader type) throws Exception
	{
		Request r=c.dialog.createRequest(method);
		if (body!=null) r.setContent(body, type);
		send(c, r);
	}

	private void send(CallManager.SipCall c, Request r) throws Exception
	{
		// setHeader replaces any Contact already present.
		r.setHeader(contact());
		ClientTransaction ct=provider.getNewClientTransaction(r);
		// Sending through the dialog applies the dialog's route set and CSeq.
		c.dialog.sendRequest(ct);
	}

	// A response on the incoming INVITE: our To tag and Contact; sdp for 200, target for 302
	private void respond(CallManager.SipCall c, int code, String extra) throws Exception
	{
		Response r=messages.createResponse(code, c.serverTransaction.getRequest());
		((ToHeader) r.getHeader(ToHeader.NAME)).setTag(c.localTag);
		// A 302 carries the forward target as its Contact; every other response carries ours.
		if (code==Response.MOVED_TEMPORARILY) r.addHeader(headers.createContactHeader(addresses.createAddress(extra)));
		else r.addHeader(contact());
		if (code==Response.OK && extra!=null) r.setContent(extra, sdpType());
		c.serverTransaction.sendResponse(r);
	}

	private String uri(String number)
	{
		// Example: "sip:a@b" is kept, "a@b" becomes "sip:a@b", and "200" becomes
		// "sip:200@pbx:5060" with the registrar's host:port.
		if (number.startsWith("sip:")) return number;
		if (number.indexOf('@')>0) return "sip:"+number;
		return "sip:"+number+"@"+server;
	}

	private String aor()
	{
		// The AOR uses the host without a port, unlike the R-URIs built by uri().
		return "sip:"+user+"@"+host;
	}

	private ContactHeader contact() throws Exception
	{
		// Our local address and port, so requests in the dialog come straight to this stack.
		return headers.createContactHeader(addresses.createAddress("sip:"+user+"@"+localIp+":"+localPort));
	}

	private List<ViaHeader> via() throws Exception
	{
		List<ViaHeader> v=new ArrayList<ViaHeader>();
		v.add(headers.createViaHeader(localIp, localPort, "udp", null));
		return v;
	}

	private ContentTypeHeader sdpType() throws Exception
	{
		return headers.createContentTypeHeader("application", "sdp");
	}

	private String newTag()
	{
		// Masked to 40 bits, so a tag has at most 10 hex digits.
		return Long.toHexString(random.nextLong() & 0xffffffffffL);
	}

	private static String userOf(Address a)
	{
		URI uri=a.getURI();
		if (uri instanceof SipURI && ((SipURI) uri).getUser()!=null) return ((SipURI) uri).getUser();
		// A non-SIP URI, or one without a user part, gives the whole URI text.
		return uri.toString();
	}

	private static String body(javax.sip.message.Message m) throws Exception
	{
		byte[] raw=m.getRawContent();
		// A message without a body gives "".
		return raw==null ? "" : new String(raw, "UTF-8");
	}

	// ---------------------------------------------------------------- SDP (text only)

	private String sdp(CallManager.SipCall c, String direction)
	{
		StringBuilder s=new StringBuilder();
		// The o= line pairs the fixed session id with the call's current sdpVersion.
		s.append("v=0\r\no=- ").append(sessionId).append(' ').append(c.sdpVersion).append(" IN IP4 ").append(localIp).append("\r\n");
		s.append("s=-\r\nc=IN IP4 ").append(localIp).append("\r\nt=0 0\r\n");
		// Audio always offers PCMU (0) and telephone-event (101) for events 0 to 15.
		s.append("m=audio ").append(AUDIO_PORT).append(" RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\n");
		s.append("a=").append(direction).append("\r\n");
		if (c.video)
		{
			// Active video lists the formats with their rtpmap lines and the same direction as
			// audio.
			s.append("m=video ").append(VIDEO_PORT).append(" RTP/AVP ").append(c.videoFormats).append("\r\n").append(c.videoMap);
			s.append("a=").append(direction).append("\r\n");
		}
		else if (c.videoLine)
		{
			// Once video is off, the m=video line stays with port 0 and only the first format, so
			// the SDP keeps the same number of media lines.
			s.append("m=video 0 RTP/AVP ").append(c.videoFormats.split(" ")[0]).append("\r\n");
		}
		return s.toString();
	}

	// Our answer to an offer: the direction mirrored (sendonly -> recvonly), video as chosen in c.video
	private String answer(CallManager.SipCall c, String offer)
	{
		String dir=direction(offer);
		// Example: an offer of sendonly (we are held) gets recvonly, and a sendrecv offer gets
		// sendonly while we hold the call.
		String mine=dir.equals("sendonly") ? "recvonly" : dir.equals("recvonly") ? "sendonly" : dir.equals("inactive") ? "inactive" : (c.hold ? "sendonly" : "sendrecv");
		return sdp(c, mine);
	}

	// The answer uses the first video format of the offer
	private static void takeVideoFormat(CallManager.SipCall c)
	{
		String section=section(c.remoteSdp, "video");
		if (section==null) return;
		// Example: "m=video 5004 RTP/AVP 34 99" splits so that m[3] is "34"; only that first
		// format is kept.
		String[] m=section.split("\r?\n")[0].trim().split(" ");
		if (m.length<4) return;
		c.videoFormats=m[3];
		String map=rtpmap(section, m[3]);
		// A static format with no rtpmap line, such as 34, leaves videoMap empty, so our m=video
		// line goes out without an a=rtpmap.
		c.videoMap=map==null ? "" : map+"\r\n";
	}

	// First video format of the current call: ours when we offered and got no answer yet, else the other party's
	private String videoFormat()
	{
		CallManager.SipCall c=callManager.get(-1);
		if (c==null || !c.video) return null;
		String section=section(c.remoteSdp, "video");
		// A remote port of 0 gives null, so the codec helpers fall back to their defaults.
		if (section==null || mediaPort(c.remoteSdp, "video")<=0) return null;
		String[] m=section.split("\r?\n")[0].trim().split(" ");
		return m.length>3 ? m[3] : null;
	}

	private String videoCodec()
	{
		CallManager.SipCall c=callManager.get(-1);
		String f=videoFormat();
		if (c==null || f==null) return null;
		String map=rtpmap(section(c.remoteSdp, "video"), f);
		// Format 34 without an rtpmap line is reported as H263.
		if (map==null) return f.equals("34") ? "H263" : null;
		// Example: "a=rtpmap:126 H264/90000" gives "H264/90000", then "H264".
		String name=map.substring(map.indexOf(' ')+1);
		int slash=name.indexOf('/');
		return (slash>0 ? name.substring(0, slash) : name).toUpperCase();
	}

	// The m= section of media (from its m= line up to the next one), or null
	private static String section(String sdp, String media)
	{
		if (sdp==null) return null;
		int i=sdp.indexOf("m="+media+" ");
		if (i<0) return null;
		int j=sdp.indexOf("\nm=", i);
		// j+1 keeps the newline that ends the section; without a later m= line, the section runs
		// to the end of the SDP.
		return j<0 ? sdp.substring(i) : sdp.substring(i, j+1);
	}

	// Port of the m= line of media; -1 when there is none
	private static int mediaPort(String sdp, String media)
	{
		String s=section(sdp, media);
		if (s==null) return -1;
		try
		{
			// Example: "m=video 0 RTP/AVP 34" splits into [1] = "0"; a malformed line gives -1.
			return Integer.parseInt(s.split(" ")[1].trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	private static String rtpmap(String section, String format)
	{
		if (section==null) return null;
		for (String line : section.split("\r?\n"))
		{
			if (line.startsWith("a=rtpmap:"+format+" ")) return line.trim();
		}
		return null;
	}

	// c= address of media, else the session's
	private static String connection(String sdp, String media)
	{
		String s=section(sdp, media);
		// The media section is searched first, then the whole SDP, where the first c=IN IP4 line
		// wins.
		for (String text : new String[] { s, sdp })
		{
			if (text==null) continue;
			for (String line : text.split("\r?\n"))
			{
				// substring(9) drops the "c=IN IP4 " prefix.
				if (line.startsWith("c=IN IP4 ")) return line.substring(9).trim();
			}
		}
		return null;
	}

	// Direction of the audio stream of an SDP (a c= of 0.0.0.0 is the old hold: sendonly)
	private static String direction(String sdp)
	{
		if (sdp==null) return "sendrecv";
		String s=section(sdp, "audio");
		// Without an audio section the whole SDP is searched.
		if (s==null) s=sdp;
		if (s.contains("a=sendonly") || sdp.contains("c=IN IP4 0.0.0.0")) return "sendonly";
		if (s.contains("a=recvonly")) return "recvonly";
		if (s.contains("a=inactive")) return "inactive";
		return "sendrecv";
	}
}
