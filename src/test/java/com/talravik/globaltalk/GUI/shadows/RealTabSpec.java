package com.talravik.globaltalk.GUI.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec so real TabSpec content strategies are used. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}
