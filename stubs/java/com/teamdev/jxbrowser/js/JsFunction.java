// Stand-in for the JxBrowser Chromium engine (commercial): a page's JavaScript function. This
// stand-in runs no script, so a page never yields one.
package com.teamdev.jxbrowser.js;

public interface JsFunction {

	Object invoke(Object thisObject, Object... arguments);
}
