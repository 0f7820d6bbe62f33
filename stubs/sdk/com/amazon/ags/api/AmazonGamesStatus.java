// Stand-in for Amazon GameCircle's AmazonGamesStatus: why the games client is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    NOT_READY
}
