/*
 * Holds one background music track's details plus a local isPlaying marker, which starts false and
 * is read and set through the accessor pair.
 */
package com.telmerex.net.imusic.element;

public class BackgroundMusic {

    public String status;
    public String bgMusicNo;
    public String bgMusicFileName;
    public String bgMusicFileFormatNo;
    public String bgMusicName;
    public String bgMusicUrl;
    public String createdTime;
    public boolean isPlaying;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
