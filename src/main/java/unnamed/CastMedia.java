/*
 * Builder gathers a link's settings one setter at a time, and build turns them into a
 * MediaMetadata wrapped in a MediaInfo. CastMedia only carries that MediaInfo to
 * CastConfig.MediaSession.loadMedia, which hands it to the session's remote media client.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

/**
 * A link to cast, with its stream type, MIME type, media type, title and poster, built into the
 * Cast framework's MediaInfo.
 */
public class CastMedia {
    public final MediaInfo mediaInfo;

    public CastMedia(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public static class Builder {
        public final String url;
        /**
         * Stays 0 unless setStreamType is called, as int fields start at 0.
         */
        public int streamType;
        public String contentType;
        /**
         * Passed to the MediaMetadata constructor as its type, so it is 0 when never set.
         */
        public int mediaType;
        public String title;
        public String thumbnailUrl;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        /**
         * The poster is added only when there is one.
         */
        public CastMedia build() {
            // The title is stored whatever its value; only the poster below is optional.
            MediaMetadata metadata = new MediaMetadata(mediaType);
            metadata.putString(MediaMetadata.KEY_TITLE, title);
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                metadata.addImage(new WebImage(Uri.parse(thumbnailUrl)));
            }
            // url becomes the content id that the receiver plays, next to the stream type, MIME
            // type and metadata gathered by the setters.
            return new CastMedia(new MediaInfo.Builder(url)
                    .setStreamType(streamType)
                    .setContentType(contentType)
                    .setMetadata(metadata)
                    .build());
        }
    }
}
