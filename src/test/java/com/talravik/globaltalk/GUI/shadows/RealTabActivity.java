package com.talravik.globaltalk.GUI.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabActivity (which hands out a detached TabHost) so the real one is used. */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {}
