/* Stand-in for React Native's ReactContextBaseJavaModule (the host, see README.md). */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }
}
