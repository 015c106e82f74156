/* Stand-in for React Native's ReadableMap (the host, see README.md): a JavaScript object. */
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  ReadableType getType(String name);

  double getDouble(String name);

  String getString(String name);

  ReadableMap getMap(String name);

  ReadableArray getArray(String name);
}
