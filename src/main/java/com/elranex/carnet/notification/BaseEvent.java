/*
 * Event object carrying a progress value and an ACTION string defaulting to notify.
 */
package com.elranex.carnet.notification;

public class BaseEvent {
	public int progress;
	public String ACTION = "notify";
}
