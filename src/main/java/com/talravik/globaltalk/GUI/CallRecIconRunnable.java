/*
 * Resets the record icon of the call log screen to its default drawable, logging any failure
 * instead of letting it propagate.
 */
package com.talravik.globaltalk.GUI;

final class CallRecIconRunnable implements Runnable

{
    final CallLogList list;

    CallRecIconRunnable(CallLogList list)

    {
        this.list = list;
    }

    public final void run()

    {
        try

        {
            list.recIcon.setImageResource(R.drawable.btn_callrec);
        }
         catch (Throwable _ex)

        {
            AppCore.getInstance().log(2,
                    "calloglist on UiTimer2 run", _ex);
        }
    }
}
