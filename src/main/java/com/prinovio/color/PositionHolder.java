package com.prinovio.color;

/**
 * Holds a byte position, set by an extractor that wants the input to go on from there.
 */
public final class PositionHolder {

  public long position;

}
