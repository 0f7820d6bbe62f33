// Stand-in for the IronSource mediation SDK: holds the tags its log lines carry.
package com.ironsource.mediationsdk.logger;

public final class IronSourceLogger {
    public enum IronSourceTag { API, CALLBACK, NETWORK, INTERNAL }

    private IronSourceLogger() {}
}
