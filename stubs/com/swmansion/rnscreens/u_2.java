/* Stand-in for react-native-screens' header-height listener (see README.md). */
package com.swmansion.rnscreens;

public interface u_2 {
  void p(int headerHeight);
}
