/*
 * Static, process-wide list of video paths that VideoListActivity and its adapters share and
 * change.
 */
package com.galdavan.app.freemain;

import java.util.ArrayList;

public class VideoPathStore {
    public static ArrayList<String> paths = new ArrayList<>();
}
