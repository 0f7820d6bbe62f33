// Stand-in for Amazon GameCircle's AmazonGamesFeature: the game services a client asks for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements,
    Whispersync
}
