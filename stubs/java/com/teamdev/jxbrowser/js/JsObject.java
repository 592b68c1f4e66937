// Stand-in for the JxBrowser Chromium engine (commercial): a page's JavaScript object.
package com.teamdev.jxbrowser.js;

public interface JsObject {

	void putProperty(String name, Object value);
}
