/*
 * Stand-in for the map SDK's PoiQueryInitParams; not the real engine.
 */
package com.ellaza.poiquery;

public class PoiQueryInitParams {
}
