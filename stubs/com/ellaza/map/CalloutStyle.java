/*
 * Stand-in for the map SDK's CalloutStyle; not the real engine.
 */
package com.ellaza.map;

public class CalloutStyle {
	public Vector2D anchor = new Vector2D(0.5f, 0.0f);
	public int leftIcon;
	public int rightIcon;
}
