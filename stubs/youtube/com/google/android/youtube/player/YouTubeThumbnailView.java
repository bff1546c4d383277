// Stand-in for the YouTube player library's YouTubeThumbnailView, written from the app's callers:
// an ImageView whose loader shows a plain placeholder for every video instead of fetching an image.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty key fails, as the library does before any network call.
     */
    public void initialize(String key, OnInitializedListener listener) {
        if (key == null || key.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_KEY);
        } else {
            listener.onInitializationSuccess(this, new Loader());
        }
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    private class Loader implements YouTubeThumbnailLoader {
        OnThumbnailLoadedListener listener;
        boolean released;

        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        public void setVideo(String videoId) {
            if (released)
                throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            if (videoId == null || videoId.isEmpty()) {
                if (listener != null)
                    listener.onThumbnailError(YouTubeThumbnailView.this, ErrorReason.EMPTY_VIDEO_ID);
                return;
            }
            setImageDrawable(new ColorDrawable(Color.DKGRAY));
            if (listener != null)
                listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
        }

        public void release() {
            released = true;
        }
    }
}
