/*
 * Handles the confirm button of the delete-account dialog for the row at a fixed position in
 * AppCore's shared accounts list. It removes that row, removes the server-side account when the
 * brand calls for it, and passes the default flag on to the first remaining row. It then refreshes
 * the Accounts screen and reloads the default account. Any failure is caught and logged with the
 * last step number reached.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

import com.lanmelio.mizudroid.sipstack.SipConfig;

final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
	private final int position;
	final Accounts accounts;

	DeleteAccountClickListener(Accounts accounts, int position) { this.accounts = accounts; this.position = position; }

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        // step reached, reported in the error log
        int part=0;
        try {
            AppCore.getInstance().log(5, "EVENT, accounts DeleteAccountClickHandle ok onclick, position: " + Integer.toString(this.position));

            part=1;
            // The default flag is read before removal, because the row is gone afterwards.
            boolean isdefault = AppCore.accounts.get(position).get(1).equals("true");

            part=2;
            // Only when SipConfig.brand is 39 is the account also removed on the server, using the
            // username, password and device id stored at indexes 4 to 6 of the row.
            if (SipConfig.brand==39) {
                part=3;
                String username = AppCore.accounts.get(position).get(4);
                part=4;
                String password = AppCore.accounts.get(position).get(5);
                part=5;
                String deviceId = AppCore.accounts.get(position).get(6);
                part=6;
                Accounts.removeAccountFromServer(username, password, deviceId);
            }

            part=8;
            AppCore.accounts.remove(position);
            part=9;
            // For example, deleting the default row at position 2 of 3 marks the new row 0 as
            // default, while emptying the list leaves no default.
            if (isdefault && (AppCore.accounts.size() > 0)) {
                part=10;
                AppCore.accounts.get(0).set(1, "true");
            }
            part=11;
            accounts.refreshList(0);
            part=12;
            if (AppCore.hasDefaultAccount(AppCore.getInstance().getContext())) { part=13; AppCore.defaultAccount = AppCore.getDefaultAccount(AppCore.getInstance().getContext()); }

        } catch (Throwable t) {
            AppCore.getInstance().log(2, "accounts DeleteAccountClickHandle OK click (" + Integer.toString(part) + ") ", t);
        }
    }
}
