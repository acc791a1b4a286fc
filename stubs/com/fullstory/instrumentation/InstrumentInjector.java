// Stand-in for FullStory's InstrumentInjector (session-recording instrumentation, not served):
// a connection passes through unwrapped.
package com.fullstory.instrumentation;

import java.net.URLConnection;

public final class InstrumentInjector {
  private InstrumentInjector() {}

  public static URLConnection urlconnection_wrapInstance(URLConnection connection) {
    return connection;
  }
}
