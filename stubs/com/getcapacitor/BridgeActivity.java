// Stand-in for Capacitor's BridgeActivity, with no WebView: it builds the registered plugins and
// routes the web page's calls to them.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
  private final Map<String, Plugin> plugins = new HashMap<>();

  public void registerPlugin(Class<? extends Plugin> plugin) {
    pluginClasses.add(plugin);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      for (Class<? extends Plugin> pluginClass : pluginClasses) {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.context = this;
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
    Plugin plugin = plugins.get(pluginName);
    try {
      for (Method method : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
        if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
          // This stub invokes the method at once on the caller's thread, unlike Capacitor's
          // Bridge, which runs plugin methods on its own background handler thread.
          method.invoke(plugin, call);
          return;
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    call.reject("Not implemented", "UNIMPLEMENTED");
  }
}
