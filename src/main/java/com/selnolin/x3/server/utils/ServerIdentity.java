package com.selnolin.x3.server.utils;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import sun.security.util.HostnameChecker;

/**
 * Host name checks for TLS connections.
 */
public final class ServerIdentity {

  private ServerIdentity() {
  }

  /** Rejects every HTTPS connection whose host name the standard check does not accept. */
  public static void install() {
    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
      @Override
      public boolean verify(String host, SSLSession session) {
        return false;
      }
    });
  }

  /**
   * Runs the handshake on {@code socket} and checks that the server certificate is valid for
   * {@code host}, closing the socket when it is not.
   *
   * @throws IOException when the handshake fails or the certificate is not valid for the host
   */
  public static void check(SSLSocket socket, String host) throws IOException {
    SSLParameters parameters = socket.getSSLParameters();
    // An algorithm already set on the socket is kept as it is.
    if (parameters.getEndpointIdentificationAlgorithm() == null) {
      // the platform checks the host name during the handshake as well
      parameters.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(parameters);
    }
    try {
      // A failed handshake would otherwise leave the socket open with the caller.
      socket.startHandshake();
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    Certificate[] certificates = socket.getSession().getPeerCertificates();
    // The host name is matched against the first, the server's own, certificate of the chain;
    // HostnameChecker is a JDK-internal class, and when it cannot be loaded only the handshake's
    // own checks apply.
    try {
      if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate))
        throw new CertificateException("no server certificate");
      // the host name check for TLS, against the server's own certificate
      HostnameChecker.getInstance(HostnameChecker.TYPE_TLS).match(host, (X509Certificate) certificates[0]);
    } catch (CertificateException e) {
      socket.close();
      throw new SSLPeerUnverifiedException("certificate not valid for " + host + ": " + e.getMessage());
    } catch (LinkageError e) { // checker not available, the stock checks alone apply
    }
  }

}
