/*
 * Stand-in for React Native's ReactActivityDelegate (the host, see README.md): takes the host from
 * the application and starts it, makes the activity the context's current one on resume, and hands
 * activity results to the context. It loads no component: it runs no JavaScript.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

public class ReactActivityDelegate {
  private final Activity activity;
  private ReactHost host;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
  }

  void onCreate() {
    host = ((ReactApplication) activity.getApplication()).getReactHost();
    host.start();
  }

  void onResume() {
    host.getCurrentReactContext().onHostResume(activity);
  }

  void onActivityResult(int requestCode, int resultCode, Intent data) {
    host.getCurrentReactContext().onActivityResult(activity, requestCode, resultCode, data);
  }
}
