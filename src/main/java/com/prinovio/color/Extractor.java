package com.prinovio.color;

import java.io.IOException;

/**
 * Extracts media samples from a container stream.
 */
public interface Extractor {

  /** Whether the input looks like this extractor's format; only peeks at the input. */
  boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

  /** Sets the output that receives the tracks, samples and seek map. */
  void init(ExtractorOutput output);

  /**
   * Reads from the input and writes to the output; returns 0 to be called again, -1 at the end of
   * the input.
   */
  int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException, InterruptedException;

  /** Tells that the input now continues from the given byte position. */
  void seek(long position);

  /** Frees what the extractor holds. */
  void release();

}
