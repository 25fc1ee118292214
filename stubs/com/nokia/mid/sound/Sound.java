// Stand-in for the phone maker's tone player, a device that no registry serves: it keeps the tune
// it is given and plays no audio.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private final int format;

    public Sound(byte[] data, int format) {
        this.data = data;
        this.format = format;
    }

    public void play(int loop) {
    }
}
