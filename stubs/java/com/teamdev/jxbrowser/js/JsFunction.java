// Stand-in for the JxBrowser Chromium engine (commercial): a page's JavaScript function, as
// Frame.executeJavaScript answers it; invoke calls it in the page.
package com.teamdev.jxbrowser.js;

public interface JsFunction {

	Object invoke(Object thisObject, Object... arguments);
}
