// Stand-in for the JxBrowser Chromium engine (commercial): the engine's network, holding the
// callbacks consulted before a request (BeforeUrlRequestCallback, VerifyCertificateCallback).
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.Registry;

public final class Network extends Registry {
}
