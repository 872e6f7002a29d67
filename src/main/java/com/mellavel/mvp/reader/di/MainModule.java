/*
 * Wraps the Android context passed in and returns it when the component asks for it.
 */
package com.mellavel.mvp.reader.di;

import android.content.Context;

public class MainModule {
	Context context;

	public MainModule(Context context) {
		this.context = context;
	}

	Context provideContext() {
		return context;
	}
}
