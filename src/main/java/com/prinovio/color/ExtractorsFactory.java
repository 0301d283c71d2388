package com.prinovio.color;

/**
 * Makes new extractor instances.
 */
public interface ExtractorsFactory {

  Extractor[] createExtractors();

}
