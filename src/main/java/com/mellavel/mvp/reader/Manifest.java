/*
 * Holds permission name strings as constants, grouped in a nested permission class.
 */
package com.mellavel.mvp.reader;

public final class Manifest
{
	public final static class permission
	{
		public static final String C2D_MESSAGE = "com.omgapps.training.reader.permission.C2D_MESSAGE";
		public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
	}
}
