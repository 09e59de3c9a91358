/*
 * Robolectric shadow for TabHost that runs TabHost's real constructor. The shorter overloads chain
 * to the four-argument one with tabWidgetStyle and 0 as defaults, and that overload calls
 * Shadow.invokeConstructor on the real object.
 */
package com.io.sylincom.bgsp.app.shadows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Host set-up: runs TabHost's own constructor so that its tabs start their activities as on a phone. */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
    /**
     * Injected by Robolectric: the TabHost instance this shadow belongs to.
     */
    @RealObject
    private TabHost real;

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
        __constructor__(context, attrs, android.R.attr.tabWidgetStyle, 0);
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr) {
        __constructor__(context, attrs, defStyleAttr, 0);
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Runs TabHost's own four-argument constructor on the same instance.
        Shadow.invokeConstructor(TabHost.class, real,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(AttributeSet.class, attrs),
                ClassParameter.from(int.class, defStyleAttr),
                ClassParameter.from(int.class, defStyleRes));
    }
}
