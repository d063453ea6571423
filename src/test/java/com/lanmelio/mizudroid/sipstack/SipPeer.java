/*
 * Runs one JAIN-SIP stack per peer on a free local UDP port and turns every SIP message it handles
 * into a short event string on a queue that tests read with await. start builds the stack and
 * registers; stop unregisters and shuts it down. Calls are tracked as Leg records keyed by
 * Call-ID: call and a followed REFER create outgoing legs, an incoming INVITE creates one,
 * processResponse marks legs answered, and hangup, CANCEL, BYE and failed INVITE answers remove
 * them.
 */
package com.lanmelio.mizudroid.sipstack;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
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
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A second SIP party for the tests: a JAIN-SIP user agent registered at the stand-in server. It answers
 * calls at once (or not, with autoAnswer false), answers re-INVITEs, follows a REFER, calls, sends MESSAGEs
 * and CANCELs/BYEs, and reports what it sees as events ("INVITE alice", "REINVITE sendonly", "INFO Signal=5 ...",
 * "MESSAGE alice text", "REFER sip:...", "BYE", "ANSWERED", "TRANSFERRED", "RESPONSE INVITE 486", ...; INVITE, REINVITE and
 * ANSWERED end in " video PORT" when the SDP has an m=video line: "INVITE alice video 40002", "REINVITE sendrecv video 0").
 */
public final class SipPeer implements SipListener {
    public final String user;
    /**
     * Read on the stack's listener thread, hence volatile; it must be set before the INVITE
     * arrives.
     */
    public volatile boolean autoAnswer = true;
    /** Offer video in calls and take offered video (m=video on the port of rtp), else decline it (port 0). */
    public volatile boolean video;
    /**
     * Bound to a free local port whose number sdp puts on the m=video line.
     */
    public final DatagramSocket rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    /**
     * The SIP port, found by binding and closing a throwaway socket so the stack can listen on it.
     */
    private final int port;
    private final SipStack stack;
    private final SipProvider provider;
    private final HeaderFactory headers;
    private final AddressFactory addresses;
    private final MessageFactory messages;
    /**
     * EventScanner threads created by this peer's stack, interrupted by stop.
     */
    private final List<Thread> scanners = new ArrayList<>();
    /**
     * await consumes this queue; seen keeps every event so a timeout message can list them all.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Concurrent because the listener thread and the test thread both add and remove legs.
     */
    private final Map<String, Leg> legs = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /**
     * All REGISTERs reuse one Call-ID with a rising CSeq, so the server sees a single registration
     * and processResponse can ignore answers to older ones.
     */
    private final String registerCallId;
    private long registerCSeq;

    /**
     * Per-call state: the dialog, the transaction that opened it (ct when this peer called, st
     * when it was called), the To tag used in responses to an incoming INVITE, whether a 2xx was
     * sent or received, and the REFER dialog to NOTIFY for a call placed because of a transfer.
     */
    private static final class Leg {
        Dialog dialog;
        ClientTransaction ct;
        ServerTransaction st;
        String tag;
        boolean answered;
        Dialog referFrom;
    }

    /**
     * Returns only after the server confirms the binding, so the peer can already be called; it
     * fails after 5 s.
     */
    public static SipPeer start(String user) throws Exception {
        SipPeer p = new SipPeer(user);
        p.register(3600);
        p.await("REGISTERED", 5000);
        return p;
    }

    private SipPeer(String user) throws Exception {
        this.user = user;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        // Stack names must differ per stack, so both the user and the port go into the name.
        p.setProperty("javax.sip.STACK_NAME", "peer-" + user + "-" + port);
        p.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLog.class.getName());
        // SipFactory is a shared singleton. The lock keeps peers built in parallel from
        // interleaving, and it makes the before-and-after thread snapshot attribute new
        // EventScanner threads to this stack alone.
        synchronized (SipFactory.class) {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            SipFactory f = SipFactory.getInstance();
            // gov.nist selects the reference implementation.
            f.setPathName("gov.nist");
            stack = f.createSipStack(p);
            headers = f.createHeaderFactory();
            addresses = f.createAddressFactory();
            messages = f.createMessageFactory();
            provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP));
            provider.addSipListener(this);
            stack.start();
            // Any EventScanner thread missing from the snapshot taken before creation belongs to
            // this stack.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("EventScanner")) scanners.add(t);
            }
        }
        // Drawn once and shared by all REGISTERs of this peer.
        registerCallId = provider.getNewCallId().getCallId();
    }

    /** Unregisters and stops the stack (about 1 s). */
    public void stop() {
        try {
            // Expires 0 removes the binding. Any failure or timeout is ignored, so shutdown goes
            // ahead regardless.
            register(0);
            await("UNREGISTERED", 1000);
        } catch (Throwable ignored) {
        }
        try {
            // The stack is stopped even when unregistering failed.
            stack.stop();
        } catch (RuntimeException ignored) {
        }
        for (Thread t : scanners) t.interrupt();
        rtp.close();
    }

    /** Waits for the oldest event starting with prefix; events before it are dropped. */
    public String await(String prefix, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Each poll waits for the remaining time but at least 1 ms, so a deadline that has
            // already passed still gets one short poll.
            String e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (e == null) throw new AssertionError(user + ": no \"" + prefix + "\" within " + ms + " ms; seen " + seen);
            // Events that do not match are consumed and lost; for example, waiting for BYE
            // discards any earlier RINGING.
            if (e.startsWith(prefix)) return e;
        }
    }

    public void call(String name) throws Exception {
        Request r = request(Request.INVITE, name);
        r.setContent(sdp("sendrecv", null), headers.createContentTypeHeader("application", "sdp"));
        Leg leg = new Leg();
        leg.ct = provider.getNewClientTransaction(r);
        leg.dialog = leg.ct.getDialog();
        // The leg is stored before the INVITE goes out, so a fast answer already finds it in
        // processResponse.
        legs.put(callId(r), leg);
        leg.ct.sendRequest();
    }

    public void message(String name, String text) throws Exception {
        Request r = request(Request.MESSAGE, name);
        ContentTypeHeader type = headers.createContentTypeHeader("text", "plain");
        type.setParameter("charset", "UTF-8");
        // Encoded as UTF-8 to match the charset parameter; for example, ü becomes two bytes.
        r.setContent(text.getBytes("UTF-8"), type);
        provider.getNewClientTransaction(r).sendRequest();
    }

    /** BYE on the answered call, CANCEL on the one not answered yet. */
    public void hangup() throws Exception {
        // Only one leg is ended per call, whichever the map yields first; with no legs, nothing
        // happens.
        for (Map.Entry<String, Leg> e : legs.entrySet()) {
            Leg leg = e.getValue();
            if (leg.answered) inDialog(leg.dialog, Request.BYE, null, null);
            else if (leg.ct != null) provider.getNewClientTransaction(leg.ct.createCancel()).sendRequest();
            legs.remove(e.getKey());
            return;
        }
    }

    private void register(int expires) throws Exception {
        String aor = "sip:" + user + "@127.0.0.1";
        // The Request-URI is the server itself; From and To both carry the user's address of
        // record.
        Request r = messages.createRequest(addresses.createURI("sip:" + Kamailio.SERVER), Request.REGISTER,
                headers.createCallIdHeader(registerCallId), headers.createCSeqHeader(++registerCSeq, Request.REGISTER),
                headers.createFromHeader(addresses.createAddress(aor), tag()), headers.createToHeader(addresses.createAddress(aor), null),
                via(), headers.createMaxForwardsHeader(70));
        r.addHeader(contact());
        r.addHeader(headers.createExpiresHeader(expires));
        provider.getNewClientTransaction(r).sendRequest();
    }

    private Request request(String method, String target) throws Exception {
        // Bare names are routed through the server, while full sip: URIs such as a Refer-To target
        // are used as given.
        String uri = target.startsWith("sip:") ? target : "sip:" + target + "@" + Kamailio.SERVER;
        // Every request built here gets a fresh Call-ID, CSeq 1 and a new From tag, so each call
        // or message starts on its own.
        Request r = messages.createRequest(addresses.createURI(uri), method, provider.getNewCallId(),
                headers.createCSeqHeader(1L, method), headers.createFromHeader(addresses.createAddress("sip:" + user + "@127.0.0.1"), tag()),
                headers.createToHeader(addresses.createAddress(uri), null), via(), headers.createMaxForwardsHeader(70));
        r.addHeader(contact());
        return r;
    }

    private void inDialog(Dialog d, String method, String body, ContentTypeHeader type) throws Exception {
        // Requests built from the dialog carry its Call-ID, its tags and the next CSeq.
        Request r = d.createRequest(method);
        r.setHeader(contact());
        if (body != null) r.setContent(body, type);
        // A refer NOTIFY needs Event: refer and a Subscription-State. A 100 sipfrag keeps the
        // subscription active for 60 s, and any other status ends it with reason noresource; for
        // example, SIP/2.0 200 OK ends it.
        if (method.equals(Request.NOTIFY)) {
            r.setHeader(headers.createEventHeader("refer"));
            SubscriptionStateHeader s = headers.createSubscriptionStateHeader(
                    body.contains(" 100 ") ? SubscriptionStateHeader.ACTIVE : SubscriptionStateHeader.TERMINATED);
            if (body.contains(" 100 ")) s.setExpires(60);
            else s.setReasonCode("noresource");
            r.setHeader(s);
        }
        d.sendRequest(provider.getNewClientTransaction(r));
    }

    private void notifyRefer(Dialog d, String status) throws Exception {
        // The body is a message/sipfrag status line, for example SIP/2.0 100 Trying.
        inDialog(d, Request.NOTIFY, "SIP/2.0 " + status + "\r\n", headers.createContentTypeHeader("message", "sipfrag"));
    }

    private void event(String e) {
        seen.add(e);
        events.add(e);
    }

    @Override
    public void processRequest(RequestEvent e) {
        try {
            Request req = e.getRequest();
            String method = req.getMethod();
            String id = callId(req);
            Leg leg = legs.get(id);
            // An ACK gets no response and no transaction; ESTABLISHED is reported only for a call
            // this peer tracks.
            if (method.equals(Request.ACK)) {
                if (leg != null) event("ESTABLISHED");
                return;
            }
            ServerTransaction st = e.getServerTransaction();
            // A new request needs its own server transaction; a retransmission that already has
            // one is dropped so that its event is not reported twice.
            if (st == null) {
                try {
                    st = provider.getNewServerTransaction(req);
                } catch (TransactionAlreadyExistsException retransmission) {
                    return;
                }
            }
            // Bodies are read as UTF-8, which keeps non-ASCII message text intact.
            String body = req.getRawContent() == null ? "" : new String(req.getRawContent(), "UTF-8");
            String from = ((SipURI) ((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
            if (method.equals(Request.INVITE)) {
                // An INVITE on a confirmed dialog of a known leg is a re-INVITE. It is answered at
                // once with the direction mirrored: an offer with a=sendonly gets a=recvonly, and
                // one with none of the three attributes counts as sendrecv.
                if (leg != null && leg.dialog != null && leg.dialog.getState() == DialogState.CONFIRMED) {
                    Response ok = messages.createResponse(Response.OK, req);
                    ok.addHeader(contact());
                    ok.setContent(sdp(mirror(direction(body)), body), headers.createContentTypeHeader("application", "sdp"));
                    st.sendResponse(ok);
                    event("REINVITE " + direction(body) + video(body));
                    return;
                }
                leg = new Leg();
                leg.st = st;
                leg.dialog = st.getDialog();
                // One To tag per leg, so the 180 and the later 200 OK belong to the same dialog.
                leg.tag = tag();
                legs.put(id, leg);
                // The 180 always goes first, even when the call is answered at once.
                st.sendResponse(response(Response.RINGING, req, leg.tag, null));
                event("INVITE " + from + video(body));
                if (autoAnswer) {
                    // The answer is always sendrecv, and it accepts video only if the caller
                    // offered it and video is set.
                    st.sendResponse(response(Response.OK, req, leg.tag, sdp("sendrecv", body)));
                    // Marked answered so that hangup sends BYE instead of dropping the leg
                    // silently.
                    leg.answered = true;
                }
                return;
            }
            // Every other request is answered before it is handled: REFER with 202 Accepted,
            // everything else with 200 OK.
            st.sendResponse(messages.createResponse(method.equals(Request.REFER) ? Response.ACCEPTED : Response.OK, req));
            if (method.equals(Request.CANCEL)) {
                // The ringing INVITE is ended with 487 on its own server transaction, reusing the
                // leg's To tag.
                if (leg != null) leg.st.sendResponse(response(Response.REQUEST_TERMINATED, leg.st.getRequest(), leg.tag, null));
                legs.remove(id);
                event("CANCEL");
            } else if (method.equals(Request.BYE)) {
                legs.remove(id);
                event("BYE");
            } else if (method.equals(Request.INFO)) {
                event("INFO " + body.trim().replace("\r\n", " "));
            } else if (method.equals(Request.MESSAGE)) {
                event("MESSAGE " + from + " " + body);
            } else if (method.equals(Request.NOTIFY)) {
                event("NOTIFY " + body.trim());
            } else if (method.equals(Request.REFER)) {
                // The Refer-To URI is kept whole, so request() uses it as the Request-URI without
                // going through the server.
                String target = ((ReferToHeader) req.getHeader(ReferToHeader.NAME)).getAddress().getURI().toString();
                event("REFER " + target);
                // Progress NOTIFYs go back on the dialog the REFER arrived on.
                Dialog referFrom = e.getDialog();
                // 100 Trying goes out before the new INVITE. The final 200 OK NOTIFY follows in
                // processResponse once the transfer target answers.
                notifyRefer(referFrom, "100 Trying");
                Request r = request(Request.INVITE, target);
                r.setContent(sdp("sendrecv", null), headers.createContentTypeHeader("application", "sdp"));
                Leg next = new Leg();
                next.ct = provider.getNewClientTransaction(r);
                next.dialog = next.ct.getDialog();
                // Links the new call to the REFER dialog, so its answer triggers the final NOTIFY
                // and TRANSFERRED.
                next.referFrom = referFrom;
                legs.put(callId(r), next);
                next.ct.sendRequest();
            }
        } catch (Exception ex) {
            // Errors become ERROR events instead of escaping into the stack, so a test waiting for
            // something else still sees them in its timeout message.
            event("ERROR " + ex);
        }
    }

    @Override
    public void processResponse(ResponseEvent e) {
        try {
            Response r = e.getResponse();
            int code = r.getStatusCode();
            CSeqHeader cseq = (CSeqHeader) r.getHeader(CSeqHeader.NAME);
            String method = cseq.getMethod();
            // Provisional answers stop here: 180 to 199 on an INVITE report RINGING, and 100
            // Trying reports nothing.
            if (code < 200) {
                if (method.equals(Request.INVITE) && code >= 180) event("RINGING");
                return;
            }
            if (method.equals(Request.REGISTER)) {
                // Only the answer to the latest REGISTER counts. Any final answer carrying a
                // Contact means bound, and one without a Contact means unbound.
                if (cseq.getSeqNumber() == registerCSeq) event(r.getHeader(ContactHeader.NAME) != null ? "REGISTERED" : "UNREGISTERED");
                return;
            }
            if (method.equals(Request.INVITE) && code < 300) {
                // A 2xx that arrives without a client transaction is ignored and gets no ACK here.
                if (e.getClientTransaction() == null) return;
                Dialog d = e.getDialog();
                // The ACK goes out before the leg lookup, so even a 2xx for an unknown or already
                // answered call is acknowledged.
                d.sendAck(d.createAck(cseq.getSeqNumber()));
                Leg leg = legs.get(callId(r));
                // A repeated 200 for an answered leg reports nothing a second time.
                if (leg == null || leg.answered) return;
                leg.answered = true;
                leg.dialog = d;
                event("ANSWERED" + video(r.getRawContent() == null ? "" : new String(r.getRawContent(), "UTF-8")));
                if (leg.referFrom != null) {
                    notifyRefer(leg.referFrom, "200 OK");
                    event("TRANSFERRED");
                }
                return;
            }
            // A failed INVITE drops its leg, so a later hangup finds nothing to CANCEL. The event
            // names method and code, for example RESPONSE INVITE 486 or RESPONSE MESSAGE 200.
            if (method.equals(Request.INVITE)) legs.remove(callId(r));
            event("RESPONSE " + method + " " + code);
        } catch (Exception ex) {
            event("ERROR " + ex);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent e) {
        // Reported without saying which transaction timed out.
        event("TIMEOUT");
    }

    @Override
    public void processIOException(IOExceptionEvent e) {}

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent e) {}

    @Override
    public void processDialogTerminated(DialogTerminatedEvent e) {}

    private Response response(int code, Request req, String tag, String sdp) throws Exception {
        Response r = messages.createResponse(code, req);
        ((ToHeader) r.getHeader(ToHeader.NAME)).setTag(tag);
        r.addHeader(contact());
        if (sdp != null) r.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
        return r;
    }

    private ContactHeader contact() throws Exception {
        // The Contact carries this stack's listening port, which is what the server binds at
        // REGISTER.
        return headers.createContactHeader(addresses.createAddress("sip:" + user + "@127.0.0.1:" + port));
    }

    private List<ViaHeader> via() throws Exception {
        return Collections.singletonList(headers.createViaHeader("127.0.0.1", port, "udp", null));
    }

    private String tag() {
        // Keeps the low 32 bits and writes them in hex without padding, so at most eight digits;
        // for example, 0x1f gives 1f.
        return Long.toHexString(random.nextLong() & 0xffffffffL);
    }

    private static String callId(javax.sip.message.Message m) {
        return ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
    }

    /** Our offer (offer null) or our answer to offer. */
    private String sdp(String direction, String offer) {
        // An offer includes video only when video is set. An answer includes it only when the
        // offer did: an offer of video 40002 is answered with rtp's port when video is set, and
        // with port 0 when video is off or the offered port is 0.
        String v = offer == null ? (video ? " video" : "") : video(offer);
        // Audio always offers PCMU (payload 0) on port 50000 with the given direction.
        return "v=0\r\no=" + user + " 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 50000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=" + direction + "\r\n"
                + (v.isEmpty() ? "" : "m=video " + (video && !v.equals(" video 0") ? rtp.getLocalPort() : 0) + " RTP/AVP 34\r\na=rtpmap:34 H263/90000\r\n");
    }

    private static String direction(String sdp) {
        // Checked in this order with the first match winning; none found means sendrecv.
        for (String d : new String[] {"sendonly", "recvonly", "inactive"}) {
            if (sdp.contains("a=" + d)) return d;
        }
        return "sendrecv";
    }

    private static String mirror(String d) {
        // sendonly and recvonly swap, while sendrecv and inactive stay as they are.
        return d.equals("sendonly") ? "recvonly" : d.equals("recvonly") ? "sendonly" : d;
    }

    private static String video(String sdp) {
        int i = sdp.indexOf("m=video ");
        // Returns the port token with a prefix, so m=video 40002 RTP/AVP 34 gives " video 40002";
        // an SDP without m=video gives "".
        return i < 0 ? "" : " video " + sdp.substring(i + 8, sdp.indexOf(' ', i + 8));
    }
}
