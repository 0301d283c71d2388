package com.prinovio.color;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

/**
 * Receives the format, data and sample bounds of one track.
 */
public interface TrackOutput {

  void format(Format format);

  /**
   * Reads up to length bytes of sample data from the input; returns the number read, or -1 at the
   * end of the input when allowEndOfInput is true.
   */
  int sampleData(ExtractorInput input, int length, boolean allowEndOfInput)
      throws IOException, InterruptedException;

  /**
   * Marks a sample of size bytes that ends offset bytes before the end of the data given so far.
   */
  void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] encryptionKey);

}
