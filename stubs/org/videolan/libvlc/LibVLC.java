// Stand-in for LibVLC (the native VLC player library is not served by any registry). It decodes
// nothing and draws nothing: it keeps the player's state, what is loaded and whether it is playing,
// paused or stopped, and the position, so that the app's PlayerView runs as it would on a device.
package org.videolan.libvlc;

import android.os.SystemClock;

public class LibVLC {
    private String mrl;
    private boolean playing;
    private long time;
    private long playingSince;

    /** Loads the stream or file, stopped at its beginning. */
    public synchronized void setMedia(String mrl) {
        this.mrl = mrl;
        time = 0;
        playing = false;
    }

    public synchronized void play() {
        if (mrl != null && !playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public synchronized void pause() {
        time = getTime();
        playing = false;
    }

    public synchronized void stop() {
        playing = false;
        time = 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Position in milliseconds. */
    public synchronized long getTime() {
        return playing ? time + SystemClock.uptimeMillis() - playingSince : time;
    }

    public synchronized void setTime(long time) {
        this.time = time;
        playingSince = SystemClock.uptimeMillis();
    }
}
