/*
 * Keeps chat.charCounter showing the length of the chat input after leading and trailing
 * whitespace is trimmed; of the three callbacks, only onTextChanged acts.
 */
package com.talravik.globaltalk.GUI;

import android.text.Editable;
import android.text.TextWatcher;

//######################################################################
//### ChatCharCounterWatcher
//######################################################################

final class ChatCharCounterWatcher implements TextWatcher {
    
    final Chat chat;

    ChatCharCounterWatcher(Chat chat)
    
    {
        this.chat = chat;
    }

    public final void afterTextChanged(Editable editable)

    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i,
            int j, int k)

    {
    }

    public final void onTextChanged(CharSequence charsequence, int i,
            int j, int k)

    {
        // A null sequence leaves the counter showing its previous value.
        if (charsequence != null) {
            // Trimming means a text of only spaces shows 0, and "  hi " counts as 2.
            int l = charsequence.toString().trim().length();
            if (l >= 0) chat.charCounter.setText(Integer.toString(l));
        }
    }
}
