// Stand-in for Capacitor's PluginCall: the arguments and the reply the web page gets.
package com.getcapacitor;

public class PluginCall {
  public interface Listener {
    /** Gets the resolved data, or null data with the reject's code and message. */
    void onReply(JSObject data, String code, String message);
  }

  private final JSObject data;
  private final Listener listener;

  public PluginCall(JSObject data, Listener listener) {
    this.data = data;
    this.listener = listener;
  }

  public String getString(String key) {
    return data.opt(key) instanceof String ? data.optString(key) : null;
  }

  public void resolve(JSObject result) {
    listener.onReply(result, null, null);
  }

  public void reject(String message, String code) {
    listener.onReply(null, code, message);
  }
}
