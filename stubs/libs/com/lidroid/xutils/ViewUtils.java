// Stand-in for xUtils' view injection (ViewUtils.inject): sets the @ContentView layout, fills the
// @ViewInject fields with findViewById and makes the @OnClick methods the click listeners of their
// views. Private members count; the activity's classes are walked up to the first android./java. one.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); isAppClass(c); c = c.getSuperclass()) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		// Only @ViewInject and @OnClick are handled here, while xUtils also injects resources and
		// other listeners, such as item and long clicks.
		for (Class<?> c = activity.getClass(); isAppClass(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					try {
						f.setAccessible(true);
						f.set(activity, activity.findViewById(vi.value()));
					} catch (IllegalAccessException | IllegalArgumentException e) {
						throw new IllegalStateException("@ViewInject " + c.getName() + "." + f.getName(), e);
					}
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = activity.findViewById(id);
					if (v != null) {
						v.setOnClickListener(view -> click(activity, m, view));
					}
				}
			}
		}
	}

	private static boolean isAppClass(Class<?> c) {
		return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
	}

	private static void click(Object target, Method m, View v) {
		try {
			if (m.getParameterTypes().length == 0) {
				m.invoke(target);
			} else {
				m.invoke(target, v);
			}
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
