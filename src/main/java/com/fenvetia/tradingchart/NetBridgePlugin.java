/*
 * Exposes one JavaScript-callable method that GETs an allowlisted HTTPS URL and returns its status
 * code and body text. fetchJson checks the URL against the host set and builds a request tagged
 * with the app version. A single shared OkHttp client, whose resolver puts IPv4 first, sends it,
 * and the asynchronous reply settles the plugin call.
 */
package com.fenvetia.tradingchart;

import android.content.pm.PackageManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Native HTTP proxy restricted to an allowlist of HTTPS hosts. It prefers IPv4
 * addresses, uses short per-call timeouts, does not follow redirects and
 * retries on connection failure.
 */
@CapacitorPlugin(name = "NetBridge")
public class NetBridgePlugin extends Plugin {
  /**
   * Hosts are matched exactly and case-sensitively against the parsed host, so subdomains or
   * differently cased names are rejected.
   */
  private static final Set<String> ALLOWED_HOSTS = new HashSet<>(Arrays.asList(
    "push2his.eastmoney.com",
    "push2.eastmoney.com",
    "ifzq.gtimg.cn",
    "web.ifzq.gtimg.cn",
    "proxy.finance.qq.com",
    "charts-app.example"
  ));

  // Sorts IPv4 addresses ahead of IPv6 ones.
  private static final Dns IPV4_FIRST_DNS = hostname -> {
    List<InetAddress> resolved = new ArrayList<>(Dns.SYSTEM.lookup(hostname));
    // Boolean.compare orders false before true, so IPv4 entries (false) lead; the sort is stable,
    // so each address family keeps the resolver's order.
    resolved.sort((first, second) ->
      Boolean.compare(!(first instanceof Inet4Address), !(second instanceof Inet4Address)));
    return resolved;
  };

  /**
   * One static client serves every call so connections are pooled; the 8-second call timeout
   * bounds the whole exchange, retries included, and redirects come back as their 3xx status.
   */
  private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
    .dns(IPV4_FIRST_DNS)
    .connectTimeout(4, TimeUnit.SECONDS)
    .readTimeout(8, TimeUnit.SECONDS)
    .callTimeout(8, TimeUnit.SECONDS)
    .followRedirects(false)
    .retryOnConnectionFailure(true)
    .build();

  @PluginMethod
  public void fetchJson(final PluginCall call) {
    final String rawUrl = call.getString("url");
    if (rawUrl == null) {
      call.reject("URL is required", "INVALID_URL");
      return;
    }
    final URI uri;
    try {
      uri = URI.create(rawUrl);
    } catch (IllegalArgumentException e) {
      call.reject("Invalid URL", "INVALID_URL");
      return;
    }
    final String host = uri.getHost();
    // A relative URL has no host and is rejected here too.
    if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null || !ALLOWED_HOSTS.contains(host)) {
      call.reject("Host is not allowed", "BLOCKED_HOST");
      return;
    }

    String versionName = "unknown";
    try {
      versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ignored) {
      // Keep "unknown" when the version can't be read.
    }

    Request request = new Request.Builder()
      .url(rawUrl)
      .get()
      .header("Accept", "application/json")
      .header("Cache-Control", "no-cache")
      .header("User-Agent", "ExampleChart/" + versionName)
      .build();

    // The request runs off the calling thread; OkHttp invokes exactly one of these callbacks, so
    // each plugin call is settled once.
    CLIENT.newCall(request).enqueue(new Callback() {
      @Override public void onFailure(Call okCall, IOException e) {
        call.reject(e.toString(), "NETWORK");
      }

      @Override public void onResponse(Call okCall, Response response) {
        try {
          ResponseBody body = response.body();
          String text = body == null ? "" : body.string();
          JSObject result = new JSObject();
          // Any HTTP status, including error codes, resolves the call, so the caller must inspect
          // status.
          result.put("status", response.code());
          result.put("body", text);
          call.resolve(result);
        } catch (IOException e) {
          call.reject(e.toString(), "NETWORK");
        } finally {
          // Closing in finally frees the connection even when reading the body fails.
          response.close();
        }
      }
    });
  }
}
