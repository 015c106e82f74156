/* Stand-in for React Native's NativeModule (the host, see README.md). */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
