package com.obtabex.roadinventory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Host part: Android keeps behaviour changes off for apps that target an older SDK, and this app
 * targets 22. Robolectric turns them on whatever the target, so this turns off the one the app
 * meets: a listener told of a cleared preferences file with a null key (on after SDK 29).
 */
@Implements(className = "android.compat.Compatibility", isInAndroidSdk = false)
public class TargetCompatibility extends ShadowCompatibility {
    static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        return changeId != CALLBACK_ON_CLEAR_CHANGE && ShadowCompatibility.isChangeEnabled(changeId);
    }
}
