package com.io.sylincom.bgsp.app.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host set-up: leaves TabActivity to Android's own code (its layout's TabHost, LocalActivityManager). */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivityGroup {
}
