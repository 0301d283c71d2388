// Stand-in for ExoPlayer's com.google.android.exoplayer2.Format (no registry serves that ExoPlayer
// version): the format of a track, keeping the values it is made with.
package com.google.android.exoplayer2;

import java.util.List;

public final class Format {

  public final String id;
  public final String sampleMimeType;
  public final String codecs;
  public final int bitrate;
  public final int maxInputSize;
  public final int channelCount;
  public final int sampleRate;
  public final int pcmEncoding;
  public final List<byte[]> initializationData;
  /** ExoPlayer's DrmInitData; this stand-in only keeps it. */
  public final Object drmInitData;
  public final int selectionFlags;
  public final String language;

  private Format(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
      int channelCount, int sampleRate, int pcmEncoding, List<byte[]> initializationData,
      Object drmInitData, int selectionFlags, String language) {
    this.id = id;
    this.sampleMimeType = sampleMimeType;
    this.codecs = codecs;
    this.bitrate = bitrate;
    this.maxInputSize = maxInputSize;
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;
    this.pcmEncoding = pcmEncoding;
    this.initializationData = initializationData;
    this.drmInitData = drmInitData;
    this.selectionFlags = selectionFlags;
    this.language = language;
  }

  /**
   * The factory only keeps the values passed to it. ExoPlayer's Format also carries video and
   * other fields, which this stub lacks.
   */
  public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs,
      int bitrate, int maxInputSize, int channelCount, int sampleRate, int pcmEncoding,
      List<byte[]> initializationData, Object drmInitData, int selectionFlags, String language) {
    return new Format(id, sampleMimeType, codecs, bitrate, maxInputSize, channelCount, sampleRate,
        pcmEncoding, initializationData, drmInitData, selectionFlags, language);
  }

}
