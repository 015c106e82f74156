/* Stand-in for a react-native-screens interface that C_2 extends (see README.md). */
package com.swmansion.rnscreens;

public interface y_2 {
}
