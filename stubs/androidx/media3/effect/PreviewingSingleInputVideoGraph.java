// Stand-in for media3-effect (a GPU renderer, not served by any registry): the class that
// ExoPlayer.setVideoEffects looks up. It builds no video graph.
package androidx.media3.effect;

import androidx.media3.common.VideoFrameProcessor;

public final class PreviewingSingleInputVideoGraph {

    public static final class Factory {

        private final VideoFrameProcessor.Factory videoFrameProcessorFactory;

        public Factory(VideoFrameProcessor.Factory videoFrameProcessorFactory) {
            this.videoFrameProcessorFactory = videoFrameProcessorFactory;
        }
    }
}
