/*
 * Static factory methods that construct Android media objects: a codec encryption pattern, a video
 * performance point, and builders for playback metrics events. Each method only calls one
 * constructor and returns the new object, keeping no state.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final class zzc$$ExternalSyntheticApiModelOutline0 {
  public static void m_6() {}

  /**
   * Arguments pass straight through; for example (1, 9) encrypts one block, then leaves nine
   * clear.
   */
  public static MediaCodec.CryptoInfo.Pattern m(int blocksToEncrypt, int blocksToSkip) {
    return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
  }

  public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
    return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
  }

  public static NetworkEvent.Builder m() {
    return new NetworkEvent.Builder();
  }

  public static PlaybackErrorEvent.Builder m_3() {
    return new PlaybackErrorEvent.Builder();
  }

  public static PlaybackMetrics.Builder m_4() {
    return new PlaybackMetrics.Builder();
  }

  public static PlaybackStateEvent.Builder m_5() {
    return new PlaybackStateEvent.Builder();
  }

  /**
   * The type argument fixes which kind of track the built event describes.
   */
  public static TrackChangeEvent.Builder m(int type) {
    return new TrackChangeEvent.Builder(type);
  }
}
