package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the spinner choice in settingsMap under the key currently being edited.
 */
final class SettingsItemSelectedListener implements AdapterView.OnItemSelectedListener {

   /**
    * Constructs a new menu item selection listener.
    * 
    * @param values the selectable values
    */
   SettingsItemSelectedListener(Settings parent, final String[] values) {
      settings = parent;
      this.values = values;
   }

   public @Override void onItemSelected(AdapterView parent, View view, int position, long id) {
      // the first selection comes from the initial setup and is skipped
      if (settings.spinnerReady) {
         // values must follow the spinner's item order, because position indexes it directly.
         settings.editValue = values[position];
         AppCore.settingsMap.put(settings.editKey, Settings.buildEntry(settings.editValue, settings.editLabel, settings.editType, settings.editHint, settings.editExtra));
         // Edit state is cleared so the next edit starts empty.
         settings.editKey = ""; settings.editValue = ""; settings.editLabel = ""; settings.editHint = ""; settings.editExtra = ""; settings.editType = "";
      }
      // Set on every call, so only the first callback is skipped.
      settings.spinnerReady = true; 
   }

   public @Override void onNothingSelected(AdapterView parent) {
   }

   private final String[] values;

   /**
    * The parent Settings.
    */
   final Settings settings;
}
