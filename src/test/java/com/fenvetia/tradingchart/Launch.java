/*
 * Builds a MainActivity under Robolectric and calls its NetBridge plugin's fetchJson method,
 * printing the reply. The run method takes the URL from the url system property, and
 * NetBridgePluginTest reuses fetch for its assertions.
 */
package com.fenvetia.tradingchart;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: one NetBridge.fetchJson call, printing its reply. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void run() throws Exception {
    System.out.println(fetch(Robolectric.buildActivity(MainActivity.class).setup().get(), System.getProperty("url")));
  }

  /** Returns "status body" or "CODE: message". */
  static String fetch(MainActivity activity, String url) throws Exception {
    CompletableFuture<String> reply = new CompletableFuture<>();
    activity.callPluginMethod("NetBridge", "fetchJson", new PluginCall(new JSObject().put("url", url),
      (data, code, message) -> reply.complete(data != null
        ? data.optInt("status") + " " + data.optString("body")
        : code + ": " + message)));
    // Waits at most 30 seconds, so a call that never resolves or rejects ends in a
    // TimeoutException instead of hanging the test.
    return reply.get(30, TimeUnit.SECONDS);
  }
}
