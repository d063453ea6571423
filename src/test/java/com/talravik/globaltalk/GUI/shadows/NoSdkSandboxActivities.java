/*
 * Shadows SdkSandboxActivityAuthority so that activity launches under Robolectric skip the sandbox
 * check that needs a system context.
 */
package com.talravik.globaltalk.GUI.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity (SDK 35) asks whether an intent is an SDK-sandbox activity,
 * which needs a system context Robolectric does not have. It never is.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Context and intent are ignored; every activity intent is treated as an ordinary one.
        return false;
    }
}
