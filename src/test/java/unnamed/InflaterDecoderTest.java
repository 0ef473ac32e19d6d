/*
 * Round-trips data through java.util.zip.Deflater and InflaterDecoder, feeding the decoder through
 * ChunkSource so its input arrives in small uneven pieces. Malformed zlib streams must end in
 * ZipException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class InflaterDecoderTest
{
    /** Hands out the bytes in small uneven chunks, then -1. */
    static class ChunkSource implements Source
    {
        private static final int[] SIZES = { 2, 1, 5, 3, 11, 7, 1, 4 };
        private byte[] bytes;
        private int pos, turn;

        ChunkSource(byte[] bytes)
        {
            this.bytes = bytes;
        }

        public int available()
        {
            // Chunk sizes cycle through SIZES by read count. Once the bytes run out it still
            // reports 1, so a caller waiting for input goes on to read and gets -1. For 10 bytes
            // the reads give 2, 1, 5 and then the last 2.
            return pos < bytes.length ? Math.min(SIZES[turn % SIZES.length], bytes.length - pos) : 1;
        }

        public int read(byte[] buf, int len)
        {
            if (pos == bytes.length)
                return -1;
            int n = Math.min(len, available());
            System.arraycopy(bytes, pos, buf, 0, n);
            pos += n;
            turn++;
            return n;
        }
    }

    static byte[] compress(byte[] data, int level, byte[] dictionary)
    {
        Deflater deflater = new Deflater(level);
        if (dictionary != null)
            deflater.setDictionary(dictionary);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // A 256-byte buffer makes larger outputs take several deflate calls; finished() turns true
        // only once the data and the trailer are all written.
        while (!deflater.finished())
            out.write(buf, 0, deflater.deflate(buf));
        return out.toByteArray();
    }

    static byte[] decode(byte[] compressed) throws ZipException
    {
        InflaterDecoder decoder = new InflaterDecoder(new ChunkSource(compressed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 100-byte output buffer makes most inputs come back over several inflate calls, ending
        // when inflate returns -1.
        byte[] buf = new byte[100];
        int n;
        while ((n = decoder.inflate(buf)) != -1)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void decodesTextAndRandomBytes() throws Exception
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 300; i++)
            text.append("<message to='user").append(i % 7).append("@host'>hello ").append(i).append("</message>\n");
        byte[] random = new byte[6000];
        new Random(42).nextBytes(random);
        byte[][] inputs = { text.toString().getBytes("UTF-8"), random };
        // Level 0 writes stored blocks, while 1 and 9 write compressed ones.
        int[] levels = { 0, 1, 9 };
        for (int i = 0; i < inputs.length; i++)
            for (int j = 0; j < levels.length; j++)
                assertArrayEquals(inputs[i], decode(compress(inputs[i], levels[j], null)));
    }

    @Test
    public void rejectsBadHeaderDictionaryAndChecksum() throws Exception
    {
        byte[] data = "some text, some text, some more text".getBytes("UTF-8");
        byte[] badHeader = compress(data, 6, null);
        // In the zlib header the low four bits of the first byte name the method, and 0x79 names
        // one other than deflate.
        badHeader[0] = 0x79;
        byte[] badCheck = compress(data, 6, null);
        badCheck[badCheck.length - 1] ^= 1;
        // The high four bits of 0x88 ask for a window above the 32 KiB the format allows.
        byte[] wideWindow = { (byte) 0x88, 0x1e, 0x03, 0x00 };
        // A preset dictionary the decoder was not given must be refused, and flipping a bit of the
        // last byte spoils the Adler-32 checksum at the stream's end.
        byte[][] streams = { badHeader, wideWindow, compress(data, 6, "some".getBytes("UTF-8")), badCheck };
        for (int i = 0; i < streams.length; i++)
        {
            try
            {
                decode(streams[i]);
                fail("stream " + i + " accepted");
            }
            catch (ZipException expected)
            {
            }
        }
    }
}
