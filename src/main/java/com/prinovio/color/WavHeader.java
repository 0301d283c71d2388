package com.prinovio.color;

/**
 * The format of a PCM WAV stream and the bounds of its data.
 */
final class WavHeader {

  private final int numChannels;
  private final int sampleRateHz;
  private final int bytesPerFrame;
  private final int bitsPerSample;
  private final int encoding;

  private long dataStartPosition;
  private long dataSize;

  public WavHeader(int numChannels, int sampleRateHz, int bytesPerFrame, int bitsPerSample,
      int encoding) {
    this.numChannels = numChannels;
    this.sampleRateHz = sampleRateHz;
    this.bytesPerFrame = bytesPerFrame;
    this.bitsPerSample = bitsPerSample;
    this.encoding = encoding;
  }

  /** Bits per second. */
  public int getBitrate() {
    return sampleRateHz * bitsPerSample * numChannels;
  }

  public int getNumChannels() {
    return numChannels;
  }

  public int getSampleRateHz() {
    return sampleRateHz;
  }

  public int getEncoding() {
    return encoding;
  }

  public int getBytesPerFrame() {
    return bytesPerFrame;
  }

  public boolean hasDataBounds() {
    return dataStartPosition != 0;
  }

  public void setDataBounds(long dataStartPosition, long dataSize) {
    this.dataStartPosition = dataStartPosition;
    this.dataSize = dataSize;
  }

  /** The time of the frame at the given byte position. */
  public long getTimeUs(long position) {
    return (position - dataStartPosition) / bytesPerFrame * 1000000L / sampleRateHz;
  }

  public long getDurationUs() {
    return dataSize / bytesPerFrame * 1000000L / sampleRateHz;
  }

  /** The byte position of the last frame at or before timeUs, within the data. */
  public long getPosition(long timeUs) {
    long frame = timeUs * sampleRateHz / 1000000L;
    frame = Math.max(0, Math.min(frame, dataSize / bytesPerFrame - 1));
    return dataStartPosition + frame * bytesPerFrame;
  }

}
