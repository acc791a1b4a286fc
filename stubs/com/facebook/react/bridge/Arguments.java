// Stand-in for React Native's Arguments: the real one builds native maps and arrays through the
// JNI bridge, which can't load here. These hand out react-android's own Java-only collections.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    // React Native returns a WritableNativeMap; this stub gives a JavaOnlyMap.
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
