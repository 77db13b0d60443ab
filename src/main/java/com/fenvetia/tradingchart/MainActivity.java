/*
 * Starts the Capacitor web bridge with the NetBridge plugin registered before the bridge
 * initializes.
 */
package com.fenvetia.tradingchart;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(NetBridgePlugin.class);
    super.onCreate(savedInstanceState);
  }
}
