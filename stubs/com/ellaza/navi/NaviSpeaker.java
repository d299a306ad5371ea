/*
 * Stand-in for the navigation SDK's voice; not a TTS engine. A spoken text is reported to the
 * session's handler as voice begin (event 21) and voice end (event 22).
 */
package com.ellaza.navi;

public class NaviSpeaker {
	public static void enqueue(String text) {
		NaviSession.getInstance().speak(text);
	}
}
