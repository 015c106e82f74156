/* Stand-in for react-native-screens' screen (see README.md): C_2 only names the type. */
package com.swmansion.rnscreens;

public class w_2 {
}
