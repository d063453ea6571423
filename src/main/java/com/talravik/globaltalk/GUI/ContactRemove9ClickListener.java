/*
 * Removes the ninth phone entry in the contact editor: its text is emptied, its row is hidden and
 * its flag view is set to "delete", in the same way as the eighth.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ContactRemove9ClickListener
    implements android.view.View.OnClickListener
{

    ContactRemove9ClickListener(AddEditContact addeditcontact)
    {
        super();
        addEditContact = addeditcontact;
    }

    public final void onClick(View view)
    {
        addEditContact.phoneEditText9.setText("");
        addEditContact.phoneLayout9.setVisibility(View.GONE);
        addEditContact.phoneFlagTextView9.setText("delete");
        AppCore.getInstance().log(5, "EVENT, addeditcontact onCreate remove 9 onclick");
    }

    final AddEditContact addEditContact;
}
