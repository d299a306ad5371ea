/*
 * VedioPlayer declares an empty public type with no members.
 */
package com.elranex.carnet.player;

public class VedioPlayer {
}
