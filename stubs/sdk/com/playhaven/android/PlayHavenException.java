// Stand-in for the PlayHaven (Upsight) SDK: the exception its calls and requests report.
package com.playhaven.android;

public class PlayHavenException extends Exception {
    public PlayHavenException(String message) {
        super(message);
    }
}
