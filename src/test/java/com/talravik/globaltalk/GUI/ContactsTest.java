/*
 * Tests contact editing, listing, details, picking and lookup by number against the contacts
 * provider registered in setUp. addAlice creates the standard test contact through AddEditContact,
 * and the other tests build on it and check the provider through the static lookups in Call and
 * AppCore. tapFirstContact opens ContactsList and taps its only row, which opens the details or,
 * in pick mode, offers a choice of numbers. The PhoneService picking flags are static and reset so
 * pick mode is on only where a test sets it.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.talravik.globaltalk.stubs.ContactsStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Contacts through the stand-in provider: add, list, details, edit and remove a number, the picker, the name alert, the lookup by number. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        // The provider must be registered before any activity reads or writes contacts.
        ContactsStandIn.register();
        PhoneService.pickingContact = false;
        PhoneService.pickContactFor = "";
        PhoneService.openChatFromContacts = false;
    }

    /** Adds "Alice" with 5551001 and 5551002 through the editor; returns her contact id. */
    private static String addAlice() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEditContact.class);
        // numbertoadd fills in the first number field.
        AddEditContact a = Robolectric.buildActivity(AddEditContact.class, i.putExtra("action", "add").putExtra("numbertoadd", "5551001")).setup().get();
        a.contactNameEditText.setText("Alice");
        // Adds a second number field, phoneEditText1, which takes the second number.
        a.addNumberButton.performClick();
        a.phoneEditText1.setText("5551002");
        a.saveButton.performClick();
        assertTrue(a.isFinishing());
        // The new contact's id is found through its first number.
        return Call.getContactIdFromNumber("5551001");
    }

    private static ContactsList tapFirstContact() {
        ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get();
        // Fails if any other contact is present, so each test must start with only the contact it
        // added.
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Alice", list.getListAdapter().getItem(0));
        list.getListView().performItemClick(null, 0, 0);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addedContactIsListedAndItsDetailsShowBothNumbers() {
        addAlice();
        Intent details = shadowOf(tapFirstContact()).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());
        ContactDetails d = Robolectric.buildActivity(ContactDetails.class, details).setup().get();
        assertEquals("Alice", text(d, R.id.contact_details_name));
        assertEquals("5551001", text(d, R.id.data_call_1));
        assertEquals("5551002", text(d, R.id.data_call_2));
        // The details show two numbers, so the third row stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.data_row_3).getVisibility());
        // Tapping a number row starts a call to that number.
        d.findViewById(R.id.data_row_2).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("5551002", call.getStringExtra("number"));
    }

    @Test
    public void editedNumberAndRemovedNumberAreSaved() {
        String id = addAlice();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEditContact.class);
        // A second contact with the same name checks that the edit changes only the contact with
        // the given id.
        AddEditContact other = Robolectric.buildActivity(AddEditContact.class, new Intent(i).putExtra("action", "add").putExtra("numbertoadd", "5552001")).setup().get();
        other.contactNameEditText.setText("Alice");
        other.saveButton.performClick();
        AddEditContact a = Robolectric.buildActivity(AddEditContact.class, i.putExtra("action", "edit").putExtra("id", id).putExtra("name", "Alice")).setup().get();
        // The editor opened with the id shows the contact's saved numbers; the second one is in
        // phoneEditText1.
        assertEquals("5551002", a.phoneEditText1.getText().toString());
        a.contactNameEditText.setText("Alice B");
        a.phoneEditText0.setText("5551009");
        // The second number is removed and the first is changed, so one number, 5551009, is left.
        a.removeNumberButton1.performClick();
        a.saveButton.performClick();
        assertTrue(a.isFinishing());
        String[][] phones = AppCore.getContactPhones(id);
        assertEquals(1, phones.length);
        assertEquals("5551009", phones[0][0]);
        assertEquals("Alice B", Call.getContactNameFromNumber("5551009", true));
        // The other contact with the same name keeps its name and number.
        assertEquals("Alice", Call.getContactNameFromNumber("5552001", true));
    }

    @Test
    public void pickedNumberGoesBackToTheCallScreen() {
        addAlice();
        PhoneService.pickingContact = true;
        // In pick mode, tapping a contact shows a list of its numbers, and the chosen one is
        // returned to the caller.
        PhoneService.pickContactFor = "forwardcall";
        ContactsList list = tapFirstContact();
        // Item 1 is the second number, 5551002; it comes back as forward_number because
        // pickContactFor is "forwardcall".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("5551002", shadowOf(list).getResultIntent().getStringExtra("forward_number"));
    }

    @Test
    public void saveWithoutANameShowsTheAlert() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEditContact.class);
        AddEditContact a = Robolectric.buildActivity(AddEditContact.class, i.putExtra("action", "add")).setup().get();
        // Saving with no name shows the contact_name alert and does not close the editor.
        a.saveButton.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(a.getString(R.string.contact_name), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void callFindsTheSavedNameByNumber() {
        String id = addAlice();
        // The leading "+" is ignored when a number is matched to a contact.
        assertEquals("Alice", Call.getContactNameFromNumber("+5551002", true));
        assertEquals(id, Call.getContactIdFromNumber("5551002"));
        // A number with no matching contact is returned as it is.
        assertEquals("5550000", Call.getContactNameFromNumber("5550000", true));
    }
}
