/* Stand-in for React Native's ReadableType (the host, see README.md). */
package com.facebook.react.bridge;

public enum ReadableType {
  Null,
  Boolean,
  Number,
  String,
  Map,
  Array,
}
