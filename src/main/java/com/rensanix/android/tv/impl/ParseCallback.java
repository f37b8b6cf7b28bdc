/*
 * Told that a parse failed, or given the headers, address and parser name to play.
 */
package com.rensanix.android.tv.impl;

import java.util.Map;

public interface ParseCallback {

    void onParseError();

    void onParseSuccess(Map<String, String> headers, String url, String from);
}
