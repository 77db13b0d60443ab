/*
 * Tests NetBridge's fetchJson over HTTPS against a local MockWebServer, with every call going
 * through Launch.fetch on a fresh MainActivity. A self-signed certificate for charts-app.example
 * is made once per class. Its public part is written to a temporary PKCS12 trust store that the
 * javax.net.ssl properties name, and the held key lets the server present it. Tests check the
 * replies, and also the headers and request counts that the server records.
 */
package com.fenvetia.tradingchart;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetBridgePluginTest {
  private static HandshakeCertificates certificates;
  @Rule public final MockWebServer server = new MockWebServer();
  private MainActivity activity;
  private String url;

  // NetBridgePlugin's client is static: trust the one local certificate before that class loads.
  @BeforeClass
  public static void trustLocalServer() throws Exception {
    // The subject alternative name matches the host in the test URL, so hostname verification
    // accepts the server's certificate.
    HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("charts-app.example").build();
    KeyStore trustStore = KeyStore.getInstance("PKCS12");
    // Loading with a null stream creates an empty store, and KeyStore refuses entries until it has
    // been loaded.
    trustStore.load(null, null);
    trustStore.setCertificateEntry("local", certificate.certificate());
    File file = File.createTempFile("trust", ".p12");
    try (FileOutputStream out = new FileOutputStream(file)) {
      trustStore.store(out, "secret".toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", file.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    certificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
  }

  @Before
  public void setUp() throws Exception {
    // Passing false serves TLS directly rather than behind a tunnelling proxy.
    server.useHttps(certificates.sslSocketFactory(), false);
    url = "https://charts-app.example:" + server.getPort() + "/kline";
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void startRegistersNetBridge() throws Exception {
    // A null url leaves the key out of the arguments. Getting NetBridge's own reject rather than
    // UNIMPLEMENTED shows that the plugin was registered under that name.
    assertEquals("INVALID_URL: URL is required", Launch.fetch(activity, null));
  }

  @Test
  public void fetchesJsonFromAllowedHost() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"k\":1}"));
    assertEquals("200 {\"k\":1}", Launch.fetch(activity, url));
    assertEquals("application/json", server.takeRequest().getHeader("Accept"));
  }

  @Test
  public void redirectIsNotFollowed() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/elsewhere"));
    // The body is empty and the server saw only one request, so the Location header was not
    // followed.
    assertEquals("302 ", Launch.fetch(activity, url));
    assertEquals("ExampleChart/1.0", server.takeRequest().getHeader("User-Agent"));
    assertEquals(1, server.getRequestCount());
  }

  @Test
  public void rejectsBadUrlsAndHosts() throws Exception {
    // The space makes the URL unparseable. The blocked list covers plain http, another host and a
    // subdomain of the allowed host.
    assertEquals("INVALID_URL: Invalid URL", Launch.fetch(activity, "https://charts-app.example/a b"));
    for (String blocked : new String[] {"http://charts-app.example/", "https://example.com/", "https://a.charts-app.example/"}) {
      assertEquals("BLOCKED_HOST: Host is not allowed", Launch.fetch(activity, blocked));
    }
  }

  @Test
  public void refusedConnectionIsNetwork() throws Exception {
    server.shutdown();
    // Only the code before the first colon is compared, because the message text comes from the
    // refused connection.
    assertEquals("NETWORK", Launch.fetch(activity, url).split(":")[0]);
  }
}
