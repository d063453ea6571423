/*
 * Static helpers for GUI tests. savePng draws a laid-out view into an ARGB bitmap and writes it as
 * a PNG file. visibleTexts walks a view tree depth-first, collecting shown text, hints and content
 * descriptions in drawing order. addContact drives AddEditContact's add flow with a prefilled
 * number.
 */
package com.talravik.globaltalk.GUI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: render a view tree to PNG (graphicsMode NATIVE), collect the visible texts, save a contact. */
final class Screens {
    private Screens() {}

    static File savePng(View root, String name) throws IOException {
        // The view must already be measured and laid out; a zero width or height makes
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The "screenshot.dir" system property overrides the default folder; a file with the same
        // name is overwritten.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The quality value is ignored for PNG, which is lossless; a false return from
            // compress becomes an IOException.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return f;
    }

    static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // A TextView gives its text, or its hint when the text is empty; content descriptions
            // are collected only from views that are not TextViews.
            if (t != null && t.length() > 0) out.add(v.getClass().getSimpleName() + ": " + t);
            else if (hint != null && hint.length() > 0) out.add(v.getClass().getSimpleName() + " (hint): " + hint);
        } else if (v.getContentDescription() != null) {
            out.add(v.getClass().getSimpleName() + " [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Saves a contact with one number through the contact editor, as a user adds one (the contacts stand-in must be registered). */
    static void addContact(String name, String number) {
        // The "add" action with "numbertoadd" opens the editor with the number already filled in.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEditContact.class).putExtra("action", "add").putExtra("numbertoadd", number);
        AddEditContact editor = Robolectric.buildActivity(AddEditContact.class, i).setup().get();
        editor.contactNameEditText.setText(name);
        editor.saveButton.performClick();
    }
}
