/*
 * Stand-in for React Native's ReactHost (the host, see README.md): on start it creates the
 * ReactApplicationContext on the application context and each package's native modules. It runs
 * no JavaScript.
 */
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext reactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public void start() {
    if (reactContext != null) return;
    reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
  }

  public ReactContext getCurrentReactContext() {
    return reactContext;
  }
}
