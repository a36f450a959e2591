// Stand-in for React Native (its runtime needs JNI libraries that do not load on a desktop JVM).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
