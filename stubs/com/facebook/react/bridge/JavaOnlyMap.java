/*
 * Stand-in for React Native's JavaOnlyMap (the host, see README.md): the map the host hands a
 * module for a JavaScript object.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap implements ReadableMap {
  private final HashMap<String, Object> values = new HashMap<>();

  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public boolean hasKey(String name) {
    return values.containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return values.get(name) == null;
  }

  @Override
  public ReadableType getType(String name) {
    Object value = values.get(name);
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    // Every other non-null value counts as Array here; React Native's JavaOnlyMap gives Array only
    // for a ReadableArray and throws for a value it cannot type.
    return ReadableType.Array;
  }

  @Override
  public double getDouble(String name) {
    return ((Number) values.get(name)).doubleValue();
  }

  @Override
  public String getString(String name) {
    return (String) values.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) values.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) values.get(name);
  }
}
