/*
 * Drives WavExtractor through the ExoPlayer extractor interfaces with an in-memory input and an
 * output that records everything. It then checks the format, the frame-aligned samples and their
 * times, the seek map, a seek while a partial frame waits, and the rejection of other streams.
 */
package com.prinovio.color;

import android.media.AudioFormat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** A 16-bit stereo 8 kHz WAV made here, read at most 7 bytes at a time (never whole 4-byte frames). */
public class WavExtractorTest {

    private static final int DATA = 58;

    /** RIFF, an odd-sized chunk with its pad byte, "fmt ", then size bytes of "data". */
    private static byte[] wav(int type, int bits, int size) {
        ByteBuffer b = ByteBuffer.allocate(DATA + size).order(ByteOrder.LITTLE_ENDIAN);
        // Header: RIFF id and size, WAVE, a junk chunk (id, size 5, and 6 bytes: 5 plus a pad),
        // fmt id, size and 16 bytes, then data id and size, 58 bytes in all. The RIFF size counts
        // everything after its first 8 bytes, so it is 58 + size - 8.
        b.put("RIFF".getBytes()).putInt(50 + size).put("WAVEjunk".getBytes()).putInt(5).put(new byte[6]);
        // With 2 channels a frame is bits / 8 * 2 = bits / 4 bytes: 16 bits gives 4-byte frames
        // and 32000 bytes a second, while 12 bits gives 3-byte frames.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) type).putShort((short) 2).putInt(8000)
                .putInt(8000 * bits / 4).putShort((short) (bits / 4)).putShort((short) bits).put("data".getBytes()).putInt(size);
        for (int i = 0; i < size; i++) {
            b.put((byte) i);
        }
        return b.array();
    }

    private static class Input implements ExtractorInput {
        private final byte[] mData;
        private int mPos;
        private int mPeek;

        Input(byte[] data, int pos) {
            mData = data;
            mPos = mPeek = pos;
        }

        private int check(int end) throws EOFException {
            if (end > mData.length) {
                throw new EOFException();
            }
            return end;
        }

        public int read(byte[] target, int offset, int length) {
            // 7 is no multiple of 4, so reads end inside frames: after 7, 14 and 21 bytes, 3, 2
            // and 1 bytes of a frame are left over.
            int n = Math.min(Math.min(length, 7), mData.length - mPos);
            System.arraycopy(mData, mPos, target, offset, n);
            // A read also moves the peek position, discarding any peek in progress.
            mPeek = mPos += n;
            return n == 0 ? -1 : n;
        }

        public void skipFully(int length) throws EOFException { mPeek = mPos = check(mPos + length); }

        public void peekFully(byte[] target, int offset, int length) throws EOFException {
            int end = check(mPeek + length);
            System.arraycopy(mData, mPeek, target, offset, length);
            mPeek = end;
        }

        public void advancePeekPosition(int length) throws EOFException { mPeek = check(mPeek + length); }
        public void resetPeekPosition() { mPeek = mPos; }
        public long getPosition() { return mPos; }
    }

    /** Keeps the format, seek map, data, and samples as {timeUs, size, offset, data length then}. */
    private static class Output implements ExtractorOutput, TrackOutput {
        Format mFormat;
        SeekMap mSeekMap;
        final ByteArrayOutputStream mData = new ByteArrayOutputStream();
        final List<long[]> mSamples = new ArrayList<long[]>();

        public TrackOutput track(int id) { return this; }
        public void endTracks() { }
        public void seekMap(SeekMap seekMap) { mSeekMap = seekMap; }
        public void format(Format format) { mFormat = format; }

        /**
         * Takes one read of up to length bytes; a -1 at the end adds nothing to mData and is
         * passed back.
         */
        public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws java.io.IOException, InterruptedException {
            byte[] b = new byte[length];
            int n = input.read(b, 0, length);
            mData.write(b, 0, Math.max(n, 0));
            return n;
        }

        public void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] encryptionKey) {
            // mData.size() is the number of bytes received so far; minus offset, it gives where
            // this sample ends in the data.
            mSamples.add(new long[]{timeUs, size, offset, mData.size()});
        }
    }

    @Test
    public void extractsWholeFramesWithTimes() throws Exception {
        byte[] wav = wav(1, 16, 400);
        Extractor extractor = WavExtractor.FACTORY.createExtractors()[0];
        Input input = new Input(wav, 0);
        assertTrue(extractor.sniff(input));
        Output output = new Output();
        extractor.init(output);
        int result = 0;
        // read returns 0 to go on; the cap of 1000 reads stops a run that never ends.
        for (int i = 0; i < 1000 && result == 0; i++) {
            result = extractor.read(input, new PositionHolder());
        }
        assertEquals(-1, result);
        Format f = output.mFormat;
        // The bitrate of 256000 is 32000 bytes a second times 8.
        assertEquals(Arrays.asList("audio/raw", 2, 8000, AudioFormat.ENCODING_PCM_16BIT, 256000, 32768),
                Arrays.asList(f.sampleMimeType, f.channelCount, f.sampleRate, f.pcmEncoding, f.bitrate, f.maxInputSize));
        // whole frames, timed by their first frame (125 us a frame), ending offset bytes before the data's end
        long written = 0;
        for (long[] sample : output.mSamples) {
            assertEquals(0, sample[1] % 4);
            // A sample after 28 bytes starts at frame 7, which is 875 us.
            assertEquals(written / 4 * 125, sample[0]);
            written += sample[1];
            assertEquals(written, sample[3] - sample[2]);
        }
        assertEquals(400, written);
        assertArrayEquals(Arrays.copyOfRange(wav, DATA, wav.length), output.mData.toByteArray());
        SeekMap map = output.mSeekMap;
        assertTrue(map.isSeekable());
        // 400 bytes are 100 frames of 125 us each: 12500 us.
        assertEquals(12500, map.getDurationUs());
        assertEquals(DATA, map.getSeekPosition(0));
        // 5100 us lies in frame 40 (5100 / 125 = 40.8) and seeks to that frame's start, DATA +
        // 160. A time past the end is held to the last frame, 99.
        assertEquals(DATA + 40 * 4, map.getSeekPosition(5100));
        assertEquals(DATA + 99 * 4, map.getSeekPosition(1000000));
    }

    @Test
    public void seekDropsPartialFrame() throws Exception {
        byte[] wav = wav(1, 16, 400);
        WavExtractor extractor = new WavExtractor();
        Output output = new Output();
        extractor.init(output);
        extractor.read(new Input(wav, 0), new PositionHolder());
        // 7 bytes: one frame out, 3 bytes waiting, dropped by the seek
        long position = extractor.getSeekPosition(5000);
        // 5000 us is frame 40, at byte 218. The read from there yields one frame at 5000 us with 3
        // bytes waiting after it, and mData holds 7 + 7 = 14 bytes, so the 3 bytes left from the
        // first read joined no sample.
        extractor.seek(position);
        extractor.read(new Input(wav, (int) position), new PositionHolder());
        assertArrayEquals(new long[]{5000, 4, 3, 14}, output.mSamples.get(1));
    }

    @Test
    public void rejectsOtherStreams() throws Exception {
        byte[] avi = wav(1, 16, 4);
        // Offset 8 is where WAVE sits.
        System.arraycopy("AVI ".getBytes(), 0, avi, 8, 4);
        assertFalse(new WavExtractor().sniff(new Input(avi, 0)));
        WavExtractor extractor = new WavExtractor();
        extractor.init(new Output());
        // read, given the same bytes without a sniff, throws ParserException.
        assertThrows(ParserException.class, () -> extractor.read(new Input(avi, 0), new PositionHolder()));
        // float and 12-bit samples
        assertThrows(ParserException.class, () -> new WavExtractor().sniff(new Input(wav(3, 32, 8), 0)));
        assertThrows(ParserException.class, () -> new WavExtractor().sniff(new Input(wav(1, 12, 8), 0)));
    }
}
