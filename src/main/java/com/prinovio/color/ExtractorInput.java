package com.prinovio.color;

import java.io.IOException;

/**
 * A stream read by an extractor. Peeking reads ahead from the peek position without moving the
 * read position.
 */
public interface ExtractorInput {

  /** Reads up to length bytes; returns the number read, or -1 at the end of the input. */
  int read(byte[] target, int offset, int length) throws IOException, InterruptedException;

  /** Skips length bytes; EOFException if the input ends first. */
  void skipFully(int length) throws IOException, InterruptedException;

  /**
   * Peeks length bytes and moves the peek position past them; EOFException if the input ends
   * first.
   */
  void peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

  /** Moves the peek position on by length bytes; EOFException if the input ends first. */
  void advancePeekPosition(int length) throws IOException, InterruptedException;

  /** Moves the peek position back to the read position. */
  void resetPeekPosition();

  /** The read position, in bytes from the start of the stream. */
  long getPosition();

}
