package com.talravik.globaltalk.GUI.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces ShadowTabHost (which never launches tab content) so the real TabHost runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {}
