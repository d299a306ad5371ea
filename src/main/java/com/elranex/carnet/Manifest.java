/*
 * Holds the app's custom permission name as a string constant.
 */
package com.elranex.carnet;

public final class Manifest { 
	public static final class permission { 
		public static final java.lang.String carnet="getui.permission.GetuiService.com.elranex.carnet";
	}
}
