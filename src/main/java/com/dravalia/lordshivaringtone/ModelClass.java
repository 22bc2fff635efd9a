package com.dravalia.lordshivaringtone;

/**
 * One row of the song list: the song's name and the URL it streams from.
 */
public class ModelClass {

    /**
     * Both fields stay null until their setters are called; the getters return them as stored.
     */
    String song;
    String urllist;

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getUrllist() {
        return urllist;
    }

    public void setUrllist(String urllist) {
        this.urllist = urllist;
    }
}
