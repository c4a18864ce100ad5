package com.valnetec.sdk;

/**
 * Implemented by the game. Gets one login result as JSON: {"state":"0","un":..,"coco":..,"tkn":..}
 * on success, {"state":"-1"} when the user closes, {"state":"-2"} when a new login replaces it.
 */
public interface CCCallback {
	void onCallback(String json);
}
