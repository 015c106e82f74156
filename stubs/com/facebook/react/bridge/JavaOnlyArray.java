/*
 * Stand-in for React Native's JavaOnlyArray (the host, see README.md): the array the host hands a
 * module for a JavaScript array.
 */
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
  private final List<Object> values;

  private JavaOnlyArray(List<Object> values) {
    this.values = values;
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(Arrays.asList(values));
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }
}
