// Stand-in for ExoPlayer's com.google.android.exoplayer2.ParserException (no registry serves
// that ExoPlayer version): thrown when a stream can't be parsed.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {

  public ParserException(String message) {
    super(message);
  }

}
