/* Stand-in for React Native's DefaultNewArchitectureEntryPoint (the host, see README.md). */
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {
  }

  public static boolean getFabricEnabled() {
    return true;
  }
}
