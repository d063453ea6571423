/*
 * Chat button of the chat-or-SMS chooser: it sets phone.chatAction to "chat" before starting the
 * chat activity with the stored number and text, then closes the chooser dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ChooseChatListener
    implements android.view.View.OnClickListener
{

    ChooseChatListener(Phone phone, String s, String s1, AlertDialog alertdialog)
    {
        super();
        this.phone = phone;
        number = s;
        text = s1;
        dialog = alertdialog;
    }

    public final void onClick(View v)
    {
		phone.chatAction = "chat";
		phone.startChatActivity(number, text);
		dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, phone ChooseChatOrSms chat onclick");
    }

    private final String number;
    private final String text;
    private final AlertDialog dialog;
    final Phone phone;
}
