// Stand-in for Amazon GameCircle's AmazonGamesCallback: told when the games client is ready or not.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceNotReady(AmazonGamesStatus status);

    void onServiceReady(AmazonGamesClient amazonGamesClient);
}
