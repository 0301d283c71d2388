package com.prinovio.color;

/**
 * Receives the tracks and seek map that an extractor finds.
 */
public interface ExtractorOutput {

  /** Gives the output for the track with the given id. */
  TrackOutput track(int id);

  /** Tells that all tracks have been given. */
  void endTracks();

  /** Gives the map for seeking in the stream. */
  void seekMap(SeekMap seekMap);

}
