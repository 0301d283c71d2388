/*
 * Reads a WAV stream as one raw-audio track and acts as its own seek map. Each read parses the
 * header once, skips to the sample data, then appends bytes and commits only whole frames. It
 * carries the leftover byte count across calls in pendingBytes. Seeking clears that count, and
 * duration and seek positions come from the header.
 */
package com.prinovio.color;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;

import java.io.IOException;

/**
 * Extracts data from WAV byte streams.
 */
public final class WavExtractor implements Extractor, SeekMap {

  /** Factory for {@link WavExtractor} instances. */
  public static final ExtractorsFactory FACTORY = new ExtractorsFactory() {
    @Override
    public Extractor[] createExtractors() {
      return new Extractor[]{new WavExtractor()};
    }
  };

  /**
   * Caps the bytes appended per read plus those still pending, and is also the maximum sample size
   * given in the format.
   */
  private static final int MAX_INPUT_SIZE = 32768;

  private ExtractorOutput output;
  private TrackOutput trackOutput;
  private WavHeader header;
  private int pendingBytes;
  private int bytesPerFrame;

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    return WavHeaderReader.peek(input) != null;
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
    // With a single track, track declaration can end at once; clearing header makes the next read
    // parse it afresh.
    trackOutput = output.track(0);
    header = null;
    output.endTracks();
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException, InterruptedException {
    if (header == null) {
      header = WavHeaderReader.peek(input);
      if (header == null) {
        throw new ParserException("Unsupported or unrecognized wav header.");
      }

      Format format = Format.createAudioSampleFormat(null, "audio/raw", null, header.getBitrate(),
          MAX_INPUT_SIZE, header.getNumChannels(), header.getSampleRateHz(), header.getEncoding(),
          null, null, 0, null);
      trackOutput.format(format);
      bytesPerFrame = header.getBytesPerFrame();
    }
    if (!header.hasDataBounds()) {
      WavHeaderReader.skipToData(input, header);
      output.seekMap(this);
    }
    // Requesting MAX_INPUT_SIZE minus pendingBytes keeps uncommitted bytes within the cap; -1
    // means end of input.
    int bytesAppended = trackOutput.sampleData(input, MAX_INPUT_SIZE - pendingBytes, true);
    if (bytesAppended != -1) {
      pendingBytes += bytesAppended;
    }
    // Only whole frames are written out; the remainder stays pending.
    int frameCount = pendingBytes / bytesPerFrame;
    if (frameCount > 0) {
      // Position minus pendingBytes is where the first uncommitted byte, and so this sample,
      // starts. With 4-byte frames and 10 pending, two frames (8 bytes) are committed and 2 bytes
      // stay as the offset past the sample's end.
      long timeUs = header.getTimeUs(input.getPosition() - pendingBytes);
      int size = frameCount * bytesPerFrame;
      pendingBytes -= size;
      trackOutput.sampleMetadata(timeUs, 1, size, pendingBytes, null);
    }
    return bytesAppended == -1 ? -1 : 0;
  }

  @Override
  public void seek(long position) {
    // Discards partial frames so they never merge with data read after the seek.
    pendingBytes = 0;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    // Relies on header, which read sets before publishing this seek map.
    return header.getDurationUs();
  }

  @Override
  public long getSeekPosition(long timeUs) {
    return header.getPosition(timeUs);
  }

  @Override
  public void release() {
    // Do nothing.
  }

}
