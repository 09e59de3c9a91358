package com.io.sylincom.bgsp.app.bean;

/**
 * A marker drawn on the map screen.
 */
public class MapMarker {
}
