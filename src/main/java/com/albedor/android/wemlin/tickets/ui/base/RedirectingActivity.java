/*
 * Routes startActivity and startActivityForResult through redirectIntent. When a class with the
 * same name plus "Extended" can be loaded, redirectIntent swaps the intent's explicit target for
 * that class.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class RedirectingActivity extends AppCompatActivity {
	@Override
	public void startActivity(Intent intent) {
		redirectIntent(this, intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		redirectIntent(this, intent);
		super.startActivityForResult(intent, requestCode);
	}

	public static void redirectIntent(final Context context, final Intent intent) {
		final ComponentName componentName = intent.getComponent();
		// Intents without an explicit component are never changed.
		if (componentName != null) {
			final Class<?> extendedClass = findExtendedClass(componentName.getClassName());
			if (extendedClass != null) {
				intent.setComponent(new ComponentName(context, extendedClass));
			}
		}
	}

	private static Class<?> findExtendedClass(final String className) {
		Class<?> result = null;
		// For example, a target named com.example.AboutActivity is looked up as
		// com.example.AboutActivityExtended; when no such class loads, the exception is ignored
		// and the intent stays as it is.
		final String extClassName = className + "Extended";
		try {
			result = Class.forName(extClassName);
		} catch (ClassNotFoundException ignore) {
		}
		return result;
	}
}
