// Stand-in for ExoPlayer r1's DefaultAllocator (MediaPlayer keeps its own buffers, so no segment is allocated).
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
