/*
 * Exercises chat over SIP MESSAGE and the message inbox. Tests that need the network register a
 * user at a local SIP server with a SipPeer on the other side; the rest work only on Chat's saved
 * history and statics. Chat.messages, Chat.context, ChatInboxList.instance and the PhoneService
 * flags are static and shared between tests, so setUp resets them before each test. waitFor idles
 * the main looper so that messages received on SIP threads reach the views.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.talravik.globaltalk.stubs.ProviderApiServer;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat and the message inbox: SIP MESSAGEs out and in through the stand-in server, a cleared conversation, the counter. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Null in tests that never call register, which tearDown checks for.
     */
    private ServiceController<PhoneService> service;
    private SipPeer bob;

    @Before
    public void setUp() {
        Chat.messages.clear();
        Chat.context = null;
        ChatInboxList.instance = null;
        PhoneService.chatInboxActive = false;
        // Cleared so that waitFor in register waits for this test's registration and not for one
        // left over from an earlier test.
        PhoneService.registered = false;
    }

    @After
    public void tearDown() {
        // Both are checked for null because only tests that call register create them.
        if (bob != null) bob.stop();
        if (service != null) service.destroy();
    }

    /** chatann registered at the stand-in server, chatbob as the other party. */
    private void register() throws Exception {
        Kamailio.start();
        // The peer is started before the service, so it is ready for the first MESSAGE.
        bob = SipPeer.start("chatbob");
        AppCore.getInstance().setSetting("sipusername", "chatann");
        AppCore.getInstance().setSetting("password", "secret");
        AppCore.getInstance().setSetting("serveraddress_orig", Kamailio.SERVER);
        service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        waitFor(() -> PhoneService.registered);
    }

    private static ActivityController<Chat> open(String address) {
        return open("chat", address);
    }

    private static ActivityController<Chat> open(String action, String address) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
        // The number is also passed as the display name, and the message extra is empty so no text
        // is filled in.
        i.putExtra("action", action).putExtra("tofrom", address).putExtra("tofromname", address).putExtra("message", "");
        return Robolectric.buildActivity(Chat.class, i).setup();
    }

    /**
     * Unlike CallTest's waitUntil, this idles the looper before the first check and fails through
     * assertTrue after 5000 ms.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void typedMessageReachesTheOtherParty() throws Exception {
        register();
        Chat chat = open("chatbob").get();
        ((EditText) chat.findViewById(R.id.chatmessage)).setText("hello bob");
        chat.findViewById(R.id.send).performClick();
        // The peer reports the sender and text of the MESSAGE it got; the input field is then
        // emptied and the message is kept in Chat.messages.
        bob.await("MESSAGE chatann hello bob", 3000);
        assertEquals("", ((EditText) chat.findViewById(R.id.chatmessage)).getText().toString());
        assertEquals("hello bob", Chat.messages.get(0).get("message"));
    }

    @Test
    public void receivedMessageShowsInTheOpenChatAndInTheInbox() throws Exception {
        register();
        ActivityController<Chat> chat = open("chatbob");
        bob.message("chatann", "hi ann");
        // The message arrives on a SIP thread and shows up in the open chat's list only after the
        // looper has run.
        waitFor(() -> Chat.messages.size() == 1);
        assertEquals("hi ann", Chat.messages.get(0).get("message"));
        chat.pause().stop().destroy();

        ChatInboxList inbox = Robolectric.buildActivity(ChatInboxList.class).setup().get();
        ListAdapter rows = inbox.getListAdapter();
        // One row for each conversation, holding that party's last message.
        assertEquals(1, rows.getCount());
        assertEquals("chatbob", ((Map) rows.getItem(0)).get("number"));
        assertEquals("hi ann", ((Map) rows.getItem(0)).get("message"));
        bob.message("chatann", "still there?");
        // The inbox that is open updates the existing row in place when a new message arrives,
        // without adding a second row.
        waitFor(() -> "still there?".equals(((Map) rows.getItem(0)).get("message")));
        // Both received messages are stored in the history for chatbob.
        assertEquals(2, Chat.loadHistory("chatbob").size());
        inbox.getListView().performItemClick(null, 0, 0);
        assertEquals("chatbob", shadowOf(inbox).getNextStartedActivity().getStringExtra("tofrom"));
    }

    @Test
    public void smsGoesToTheProviderApi() throws Exception {
        // The API server accepts user ann with password secret; it records each request it gets in
        // requests.
        ProviderApiServer api = new ProviderApiServer().user("ann", "secret", 10);
        try {
            AppCore.getInstance().setSetting("sipusername", "ann");
            AppCore.getInstance().setSetting("password", "secret");
            // The URL template names the fields the app fills in: USERNAME, MD5VALUE, MD5SALT,
            // PHONE1, PHONE2 and TEXT.
            AppCore.getInstance().setSetting("smsurl", "*http://127.0.0.1:" + api.start(0)
                    + "/mvapireq/?apientry=sms&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&anum=PHONE1&bnum=PHONE2&txt=TEXT");
            // Settings are loaded again so that the smsurl just set takes effect.
            CallInfo.load();
            Chat chat = open("sms", "4930111").get();
            ((EditText) chat.findViewById(R.id.chatmessage)).setText("hi there");
            chat.findViewById(R.id.send).performClick();
            waitFor(() -> api.requests.size() == 1);
            // The server records the request as its entry, user, sender, receiver and text; an
            // "sms" chat goes to this API and not through SIP.
            assertEquals("sms ann ann 4930111 hi there", api.requests.get(0));
        } finally {
            api.stop();
        }
    }

    @Test
    public void clearingAConversationEmptiesIt() {
        // Two messages are saved straight to the history, without any SIP, so the chat opens with
        // two rows.
        Chat.saveMessage("bob", "bob", "bob", "one");
        Chat.saveMessage("bob", "", "ann", "two");
        Chat chat = open("bob").get();
        assertEquals(2, chat.getListAdapter().getCount());
        // Menu item 1 asks for confirmation; the positive button clears the conversation and
        // closes the chat.
        shadowOf(chat).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
        assertTrue(Chat.messages.isEmpty());
        // Clearing removes the history file for the party as well, so a chat opened again has no
        // rows.
        assertFalse(AppCore.fileExists("softphonechat_bob"));
        assertEquals(0, open("bob").get().getListAdapter().getCount());
    }

    @Test
    public void dialerChatKeyOpensTheInboxOrAChatWithTheTypedNumber() {
        AppCore.getInstance().setSetting("sipusername", "ann");
        AppCore.getInstance().setSetting("password", "secret");
        AppCore.getInstance().setSetting("serveraddress_orig", Kamailio.SERVER);
        CallInfo.load();
        Application app = RuntimeEnvironment.getApplication();
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Phone phone = (Phone) tabs.getCurrentActivity();
        // With the number field empty the chat key opens the inbox.
        phone.findViewById(R.id.btnchat).performClick();
        assertEquals(ChatInboxList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        phone.numberField.setText("4930 111");
        // With a number typed the chat key opens a chat with it, after removing the space: "4930
        // 111" becomes "4930111".
        phone.findViewById(R.id.btnchat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat", chat.getStringExtra("action"));
        assertEquals("4930111", chat.getStringExtra("tofrom"));
    }

    @Test
    public void counterCountsTypedCharacters() {
        Chat chat = open("bob").get();
        ((EditText) chat.findViewById(R.id.chatmessage)).setText("hello");
        // Five characters typed, so the counter shows "5".
        assertEquals("5", chat.charCounter.getText().toString());
    }
}
