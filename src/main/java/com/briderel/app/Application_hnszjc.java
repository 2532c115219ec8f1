package com.briderel.app;

import android.content.Context;

/** The bridge's start: the host calls init once with its context; every part reads the helper from here. */
public class Application_hnszjc {
	private static Application_helper m_helper;

	public static synchronized Application_helper init(Context context) {
		m_helper = new Application_helper(context.getApplicationContext());
		return m_helper;
	}

	public static Application_helper getHelper() {
		return m_helper;
	}
}
