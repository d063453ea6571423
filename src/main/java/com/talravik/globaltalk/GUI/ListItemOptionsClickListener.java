/*
 * Handles a choice in a call log entry's options dialog by comparing the chosen label with string
 * resources: it opens the contact editor to add or edit, or deletes the entry at the stored
 * position and saves the log. Because labels are matched by trimmed text, the dialog items must
 * come from the same resources.
 */
package com.talravik.globaltalk.GUI;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

//######################################################################
//### ListItemOptionsClickListener
//######################################################################

final class ListItemOptionsClickListener implements
        android.content.DialogInterface.OnClickListener {

    final CallLogList list;

    /**
     * Labels shown in the dialog, indexed by the click position i.
     */
    private final CharSequence[] items;

    private final ListActivity self;

    private final String number;

    /**
     * Index into PhoneService.callLog fixed when the dialog was built; it must still point at the
     * same entry when the user chooses.
     */
    private final int position;

    ListItemOptionsClickListener(CallLogList list,
            CharSequence icharsequence[], ListActivity listactivity, String s, int p)

    {
        this.list = list;
        items = icharsequence;
        self = listactivity;
        number = s;
        position=p;
    }

    public final void onClick(DialogInterface dialoginterface, int i)

    {
        AppCore.getInstance().log(5,
                "EVENT, calloglist ListItemOptionsMenu onclick");
        // Both sides are trimmed before comparing, and a label that matches no resource reaches
        // the error log at the end.
        String actionStr = items[i].toString().trim();

        if (actionStr.equals(list.getResources()
                .getString(R.string.calllog_save_to_ct).trim()))

        {

            Intent intent = new Intent(self,
                    AddEditContact.class);
            intent.putExtra("action", "add");
            intent.putExtra("numbertoadd", number);
            list.startActivity(intent);
        }
         else if (actionStr.equals(list
                .getResources()
                .getString(R.string.calllog_edit_ct).trim()))

        {
            Intent intent = new Intent(self,
                    AddEditContact.class);
            intent.putExtra("action", "edit");

            // The contact id is looked up from field 1 of the entry and the name from field 0;
            // numbertoadd is sent empty in edit mode.
            intent.putExtra("id", Call
                    .getContactIdFromNumber(PhoneService.callLog.get(position).get(1)));
            intent.putExtra("name", Call.getContactNameFromNumber(PhoneService.callLog.get(position).get(0),true));
            intent.putExtra("numbertoadd", "");

            list.startActivity(intent);

        }
         else if (actionStr.equals(list.getResources()
                .getString(R.string.calllog_delete).trim()))

        {
            // remove(int) moves later entries down one, so any position captured earlier may now
            // point at a different entry; callLogChanged is raised after the save.
            PhoneService.callLog.remove(position);
            list.refreshAdapter();
            list.saveCallLog();
            PhoneService.callLogChanged=true;
        }
         else

        {
            AppCore.getInstance().log(3,
                    "ERROR, ListItemOptionsMenu - Undefined action for this value");
        }
    }
}
