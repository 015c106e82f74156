/*
 * Stand-in for React Native's ReactContext (the host, see README.md): the context the modules run
 * in. It holds the host's native modules by name, the current activity, and the listeners that
 * activity results are handed to.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new HashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    if (nativeModules.putIfAbsent(module.getName(), module) != null) {
      throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
    }
  }

  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
