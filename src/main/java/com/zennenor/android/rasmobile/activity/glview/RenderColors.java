package com.zennenor.android.rasmobile.activity.glview;

/**
 * Colours of the GL camera views.
 */
public final class RenderColors {
    private RenderColors() {
    }

    public static final class Background {
        private Background() {
        }

        /**
         * RGBA clear colour for a background colour id; id 0, the only one the views use, is black.
         */
        public static float[] getColor(int id) {
            // A new array on every call, so a caller may change it.
            return new float[] { 0f, 0f, 0f, 1f };
        }
    }
}
