/*
 * Hosts the React Native component registered as "TaltaRa" in an Android activity, using the
 * default delegate with Fabric turned on or off by the new-architecture entry point.
 */
package com.taltara.app;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public final class MainActivity extends ReactActivity {
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  protected String getMainComponentName() {
    return "TaltaRa";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called only after super.onCreate, so ReactActivity has finished its own setup before this
    // activity is handed on.
    M4.d_2.h(M4.d_2.a, this, null, 2, null);
  }
}
