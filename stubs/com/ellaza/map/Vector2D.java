/*
 * Stand-in for the map SDK's Vector2D; not the real engine.
 */
package com.ellaza.map;

public class Vector2D {
	public float x;
	public float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
