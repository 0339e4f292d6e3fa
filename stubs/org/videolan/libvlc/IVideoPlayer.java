// Stand-in for LibVLC's IVideoPlayer (the native VLC player library is not served by any registry):
// what the player reports the video size to.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
