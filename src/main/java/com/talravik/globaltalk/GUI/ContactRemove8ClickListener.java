/*
 * Removes the eighth phone entry in the contact editor: its text is emptied, its row is hidden and
 * its flag view is set to "delete"; the ninth entry has a matching listener.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ContactRemove8ClickListener
    implements android.view.View.OnClickListener
{

    ContactRemove8ClickListener(AddEditContact addeditcontact)
    {
        super();
        addEditContact = addeditcontact;
    }

    public final void onClick(View view)
    {
        addEditContact.phoneEditText8.setText("");
        addEditContact.phoneLayout8.setVisibility(View.GONE);
        addEditContact.phoneFlagTextView8.setText("delete");
        AppCore.getInstance().log(5, "EVENT, addeditcontact onCreate remove 8 onclick");
    }

    final AddEditContact addEditContact;
}
