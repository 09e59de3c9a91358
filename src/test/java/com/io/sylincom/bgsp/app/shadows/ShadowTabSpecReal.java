package com.io.sylincom.bgsp.app.shadows;

import org.robolectric.annotation.Implements;

/** Host set-up: leaves TabHost.TabSpec to Android's own code. */
@Implements(className = "android.widget.TabHost$TabSpec")
public class ShadowTabSpecReal {
}
