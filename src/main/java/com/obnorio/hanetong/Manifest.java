/*
 * Holds the custom JPUSH message permission name as a constant.
 */
package com.obnorio.hanetong;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.obnorio.hanetong.permission.JPUSH_MESSAGE";
	}
}
