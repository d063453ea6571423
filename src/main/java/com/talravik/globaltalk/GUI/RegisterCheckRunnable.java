/*
 * Restores the register setting after a reconnect: only when it reads "0" and
 * TabWidget.registerBackup holds a non-empty value other than "0" is the backup written back and
 * then cleared, so a single backup is applied once.
 */
package com.talravik.globaltalk.GUI;

final class RegisterCheckRunnable
        implements Runnable
{

    RegisterCheckRunnable(ReconnectTask reconnecttask)
    {
        super();
        task = reconnecttask;
    }

    public final void run()
    {
        if(AppCore.getInstance().getSetting("register").equals("0"))
            if(TabWidget.registerBackup != null && TabWidget.registerBackup.length() > 0 && !TabWidget.registerBackup.equals("0"))
            {
                AppCore.getInstance().setSetting("register", TabWidget.registerBackup);
                TabWidget.registerBackup = "";
            }
    }

    final ReconnectTask task;
}
