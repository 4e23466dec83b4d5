package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.util.SparseArray;

/**
 * Registry of the video grids, one per screen. A grid's id is also the renderer token of that
 * screen.
 */
public class GridManager {
    /**
     * One registry per process, created when the class loads.
     */
    private static final GridManager instance = new GridManager();

    private final SparseArray<VideoGrid> grids = new SparseArray<VideoGrid>();
    private int nextId = 0;

    public static GridManager getInstance() {
        return instance;
    }

    /** Returns a new id, never -1 and never reused in this process. */
    public synchronized int createGrid(Context ctx) {
        // Ids count up from 0 and are not handed out again after destroyGrid.
        int id = nextId++;
        grids.put(id, new VideoGrid(ctx));
        return id;
    }

    /** Null for an unknown or destroyed id. */
    public synchronized VideoGrid getGrid(int id) {
        return grids.get(id);
    }

    public synchronized void destroyGrid(int id) {
        grids.remove(id);
    }
}
