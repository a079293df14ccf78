// Stand-in for ExoPlayer r1's TrackRenderer: one track that a player prepares.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
