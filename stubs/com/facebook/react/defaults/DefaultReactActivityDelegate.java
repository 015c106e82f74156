/*
 * Stand-in for React Native's DefaultReactActivityDelegate (the host, see README.md). The fabric
 * flag picks a renderer, and the stand-in has none.
 */
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
