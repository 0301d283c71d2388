package com.prinovio.color;

import android.media.AudioFormat;

import com.google.android.exoplayer2.ParserException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the header and finds the data of a PCM WAV stream. A WAV stream is "RIFF", its size,
 * "WAVE", then chunks, each an id, a little-endian size and that many bytes (plus one pad byte
 * when odd).
 */
final class WavHeaderReader {

  private static final int WAVE_FORMAT_PCM = 1;

  /**
   * Peeks the RIFF header and the "fmt " chunk from the read position; null when the stream is not
   * WAV.
   */
  public static WavHeader peek(ExtractorInput input) throws IOException, InterruptedException {
    byte[] scratch = new byte[16];
    input.resetPeekPosition();
    input.peekFully(scratch, 0, 12);
    if (!"RIFF".equals(chunkId(scratch)) || !"WAVE".equals(new String(scratch, 8, 4,
        StandardCharsets.US_ASCII))) {
      return null;
    }
    input.peekFully(scratch, 0, 8);
    while (!"fmt ".equals(chunkId(scratch))) {
      input.advancePeekPosition(chunkSize(scratch));
      input.peekFully(scratch, 0, 8);
    }
    input.peekFully(scratch, 0, 16);
    int type = readShort(scratch, 0);
    int numChannels = readShort(scratch, 2);
    int sampleRateHz = readInt(scratch, 4);
    int bytesPerFrame = readShort(scratch, 12);
    int bitsPerSample = readShort(scratch, 14);
    if (type != WAVE_FORMAT_PCM) {
      throw new ParserException("Unsupported WAV format type: " + type);
    }
    int encoding;
    switch (bitsPerSample) {
      case 8:
        encoding = AudioFormat.ENCODING_PCM_8BIT;
        break;
      case 16:
        encoding = AudioFormat.ENCODING_PCM_16BIT;
        break;
      case 24:
        encoding = AudioFormat.ENCODING_PCM_24BIT_PACKED;
        break;
      case 32:
        encoding = AudioFormat.ENCODING_PCM_32BIT;
        break;
      default:
        throw new ParserException("Unsupported WAV bits per sample: " + bitsPerSample);
    }
    return new WavHeader(numChannels, sampleRateHz, bytesPerFrame, bitsPerSample, encoding);
  }

  /**
   * Skips from the start of the stream to the first byte of the "data" chunk and records the data
   * bounds in the header.
   */
  public static void skipToData(ExtractorInput input, WavHeader header)
      throws IOException, InterruptedException {
    byte[] scratch = new byte[8];
    input.skipFully(12);
    input.resetPeekPosition();
    input.peekFully(scratch, 0, 8);
    while (!"data".equals(chunkId(scratch))) {
      input.skipFully(8 + chunkSize(scratch));
      input.resetPeekPosition();
      input.peekFully(scratch, 0, 8);
    }
    input.skipFully(8);
    header.setDataBounds(input.getPosition(), readInt(scratch, 4) & 0xFFFFFFFFL);
  }

  private static String chunkId(byte[] chunkHeader) {
    return new String(chunkHeader, 0, 4, StandardCharsets.US_ASCII);
  }

  /** The size of the chunk's body with its pad byte. */
  private static int chunkSize(byte[] chunkHeader) {
    int size = readInt(chunkHeader, 4);
    return size + (size & 1);
  }

  private static int readShort(byte[] data, int offset) {
    return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
  }

  private static int readInt(byte[] data, int offset) {
    return readShort(data, offset) | readShort(data, offset + 2) << 16;
  }

}
