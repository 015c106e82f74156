/* Stand-in for React Native's ReactApplication (the host, see README.md). */
package com.facebook.react;

public interface ReactApplication {
  ReactHost getReactHost();
}
