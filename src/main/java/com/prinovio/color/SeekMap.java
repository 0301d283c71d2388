package com.prinovio.color;

/**
 * Maps times in a stream to byte positions.
 */
public interface SeekMap {

  boolean isSeekable();

  long getDurationUs();

  /** The byte position to go on from to play from timeUs. */
  long getSeekPosition(long timeUs);

}
