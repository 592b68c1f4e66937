/*
 * Hosts a login page, given as HTML, in an incognito JxBrowser engine and exposes it as a Swing
 * component. The constructor builds the engine, installs an engine-wide filter that cancels every
 * URL request not starting with "data:", and creates the browser. It then calls lock, which sets
 * restrictive settings and callbacks and loads the HTML into the main frame. The loaded flag, set
 * when the main frame finishes a data: page, closes main-frame navigation and silences later load
 * failures. Renderer termination and initial load failure are reported to the listener; call
 * invokes a window function in the page, and dispose closes the browser, then the engine.
 */
package com.selnolin.x3.application;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.AlertCallback;
import com.teamdev.jxbrowser.browser.callback.BeforeUnloadCallback;
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.OpenExternalAppCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.PromptCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.browser.event.RenderProcessTerminated;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.logging.Level;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import javax.swing.JComponent;

/**
 * An embedded Chromium for the data: login page on macOS (JxBrowser): locked
 * down and off-the-record (no local storage, no popups, no dialogs, no downloads),
 * with the form bridge injected into the main frame.
 */
public class MacOSLoginBrowser implements ILoginBrowser {

  static {
    // Lowers JxBrowser logging to errors only when this class loads, but leaves logging off if it
    // has already been turned off.
    if (Logger.level() != Level.OFF) {
      Logger.level(Level.ERROR);
    }
  }

  private final Engine engine;
  private final Browser browser;
  private BrowserView view;
  /**
   * Written by the load-finished listener and read by the navigation callback and load-failed
   * listener; volatile makes the write visible to whichever thread runs them.
   */
  private volatile boolean loaded;

  public MacOSLoginBrowser(final String html, final String bridgeName,
                           final Object bridge, final ILoginBrowserListener listener) {
    this.engine = Engine.newInstance(EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
                                                  .enableIncognito()
                                                  .build());
    // If the filter setup or browser creation throws, there is no browser to dispose yet, so only
    // the engine is closed before rethrowing.
    Browser created = null;
    try {
      // For example, an https image or script referenced by the page is cancelled, while data:
      // URLs proceed.
      engine.network().set(BeforeUrlRequestCallback.class,
                           params -> params.urlRequest().url().startsWith("data:")
                                     ? BeforeUrlRequestCallback.Response.proceed()
                                     : BeforeUrlRequestCallback.Response.cancel());
      created = engine.newBrowser();
    }
    catch (final RuntimeException e) {
      engine.close();
      throw e;
    }
    this.browser = created;
    // Once the browser exists, dispose closes both it and the engine on any RuntimeException from
    // lock.
    try {
      lock(html, bridgeName, bridge, listener);
    }
    catch (final RuntimeException e) {
      dispose();
      throw e;
    }
  }

  private void lock(final String html, final String bridgeName, final Object bridge,
                    final ILoginBrowserListener listener) {
    browser.settings().disableLocalStorage();
    browser.settings().disallowJavaScriptAccessClipboard();
    browser.settings().disallowJavaScriptAccessCookies();
    browser.settings().disablePlugins();
    // Only main-frame data: navigations start, and only until the first such page finishes
    // loading; after that, every navigation is ignored, including reloads, and subframe
    // navigations are always ignored.
    browser.navigation().set(StartNavigationCallback.class,
                             params -> !loaded && params.isMainFrame()
                                        && params.url().startsWith("data:")
                                       ? StartNavigationCallback.Response.start()
                                       : StartNavigationCallback.Response.ignore());
    browser.set(CreatePopupCallback.class,
                params -> CreatePopupCallback.Response.suppress());
    browser.set(OpenExternalAppCallback.class,
                (params, tell) -> tell.cancel());
    browser.set(StartDownloadCallback.class,
                (params, tell) -> tell.cancel());
    browser.set(ShowContextMenuCallback.class,
                (params, tell) -> tell.close());
    // Page dialogs are answered automatically so nothing waits on the user: alerts are dismissed,
    // confirms and prompts cancelled, unload allowed and file choosers cancelled.
    browser.set(AlertCallback.class,
                (params, tell) -> tell.ok());
    browser.set(ConfirmCallback.class,
                (params, tell) -> tell.cancel());
    browser.set(PromptCallback.class,
                (params, tell) -> tell.cancel());
    browser.set(BeforeUnloadCallback.class,
                (params, tell) -> tell.leave());
    browser.set(OpenFileCallback.class,
                (params, tell) -> tell.cancel());
    // Only the main frame gets the bridge, as window[bridgeName]; other frames get nothing, and
    // every frame proceeds.
    browser.set(InjectJsCallback.class,
                params -> {
                  final Frame frame = params.frame();
                  if (frame.isMain()) {
                    final JsObject window = (JsObject) frame.executeJavaScript("window");
                    if (window != null) {
                      window.putProperty(bridgeName, bridge);
                    }
                  }
                  return InjectJsCallback.Response.proceed();
                });
    // Reported at any time, even after the page has loaded.
    browser.on(RenderProcessTerminated.class,
               event -> listener.onFailure("login page renderer gone"));
    browser.navigation().on(FrameLoadFinished.class,
                            event -> {
                              // The URL check keeps loaded false unless the page actually shown is
                              // a data: page.
                              if (event.frame().isMain()
                                  && browser.url().startsWith("data:")) {
                                loaded = true;
                              }
                            });
    browser.navigation().on(FrameLoadFailed.class,
                            event -> {
                              // Failures after the first successful load are not passed to the
                              // listener.
                              if (event.frame().isMain() && !loaded) {
                                listener.onFailure("login page not loaded, " + event.error());
                              }
                            });
    // Loading comes last, so every setting, filter and the bridge injection are already in place
    // for the first page.
    final Frame main = browser.mainFrame()
                              .orElseThrow(() -> new IllegalStateException("no frame for the login page"));
    main.loadHtml(html);
  }

  @Override
  public synchronized JComponent getView() {
    // Synchronized lazy creation: at most one BrowserView is built, and later calls return the
    // same instance.
    if (view == null) {
      view = BrowserView.newInstance(browser);
    }
    return view;
  }

  @Override
  public void call(final String function, final String argument) {
    // Without a main frame the call does nothing.
    final Frame main = browser.mainFrame().orElse(null);
    if (main == null) {
      return;
    }
    /* the callback lives on the window, not on the document */
    final JsObject window = (JsObject) main.executeJavaScript("window");
    // The function name is put into the script text, so "onResult" evaluates window.onResult; it
    // is invoked only when both window and that value are non-null, with window as this and the
    // argument as its only parameter.
    final JsFunction fn = window == null ? null
                                         : (JsFunction) main.executeJavaScript("window." + function);
    if (fn != null) {
      fn.invoke(window, argument);
    }
  }

  @Override
  public void dispose() {
    // The finally block closes the engine even if closing the browser throws.
    try {
      browser.close();
    }
    finally {
      engine.close();
    }
  }
}
