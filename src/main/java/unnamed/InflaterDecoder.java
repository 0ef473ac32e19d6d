/*
 * Decompresses a zlib stream pulled from a Source into caller-supplied arrays, one inflate call at
 * a time. inflate refills a 512-byte input buffer from the source when it runs dry. It then drives
 * a resumable state machine held in Blocks: it checks the two header bytes, rejects preset
 * dictionaries, hands compressed blocks to a BlockDecoder built over the same ZStream, and
 * compares the four-byte trailer against the checksum the block decoder reports. Mode and buffer
 * positions persist in fields between calls, so a caller keeps calling inflate on the same object
 * until it returns -1.
 */
package unnamed;

/** Decodes a zlib stream that gets its input from a Source
  * 
  */
public final class InflaterDecoder
{
    /**
     * The same object is passed to the BlockDecoder, so the header and trailer steps here and the
     * block decoding work over one set of input and output positions.
     */
    private ZStream zStream = new ZStream();

    /**
     * Decoder state that survives between inflate calls: the current mode, the first header byte,
     * the checksum being assembled and the checksum expected.
     */
    private Blocks blocks;
    /**
     * Holds raw compressed bytes from the source; a read never asks for more than these 512 bytes.
     */
    private byte[] m_inBuffer = new byte[512];
    /**
     * Set once a source read returns -1; after that no refill is attempted, and a lack of input
     * ends the stream instead of raising an error.
     */
    private boolean m_sourceEnded = false;

    public Source source = null;

    public InflaterDecoder(Source source)
    {
        this.source = source;

        this.blocks = new Blocks();
        Blocks blocks = this.blocks;

        // A header asking for a window larger than 2^15 bytes is rejected against this value in
        // inflate.
        blocks.windowBits = 15;
        blocks.decoder = new BlockDecoder(this.zStream);
        // Mode 0 starts with the first header byte.
        blocks.mode = 0;
        blocks.decoder.reset();

        // Input starts empty, so the first inflate call refills it from the source before decoding
        // anything.
        this.zStream.nextIn = this.m_inBuffer;
        this.zStream.nextInIndex = 0;
        this.zStream.availIn = 0;
    }

    // Forward ZLIB decoding.
    //
    // Decodes into data and returns the number of bytes decoded,
    // or -1 once the stream has ended.
    public final int inflate(byte[] data) throws ZipException
    {
        // Nothing to decode into - return 0 bytes decoded
        if (data.length == 0)
        {
            // An empty array returns 0 even after the stream has ended, and decoder state is left
            // untouched.
            return 0;
        }
        ZStream zOut = this.zStream;
        // Output goes straight into the caller's array from index 0; availOut counts down as bytes
        // are written, so data.length - availOut is the count returned.
        zOut.nextOut = data;
        zOut.nextOutIndex = 0;
        zOut.availOut = data.length;

        // ZLIB decompression
        int status;
        while (true)
        {
            // Fill on empty
            if (0 == zOut.availIn && !this.m_sourceEnded)
            {
                // A refill happens only once the previous buffer is fully consumed, so each read
                // can start at index 0.
                zOut.nextInIndex = 0;
                int cbAvail=this.source.available();
                // Blocks by polling every 70 ms until the source reports bytes; there is no
                // timeout.
                while (0==cbAvail)
                {
                    try
                    {
                        Thread.sleep(70);
                    }
                    catch (Exception e)
                    {
                        // Don't crash no matter what
                    }
                    cbAvail=this.source.available();
                }
                cbAvail=Math.min(cbAvail, this.m_inBuffer.length);
                // The read size is capped by both the reported count and the buffer length, e.g.
                // 2000 available gives a 512-byte read.
                zOut.availIn = this.source.read(this.m_inBuffer, cbAvail);
                if (-1 == zOut.availIn)
                {
                    // No more input - use what we had, and signal only when that's consumed
                    zOut.availIn = 0;
                    this.m_sourceEnded = true;
                }
            }

            // Execute state machine (private)
            try
            {
                Blocks s = this.blocks;
                ZStream z = zOut;

                if (z.nextIn == null)
                {
                    throw new BadDataException();
                }

                // -5: more input needed
                s.decoder.status = -5;

                // The switch runs once per pass; the only repeat is the continue from the header
                // flags straight to block decoding. Each header or trailer case that consumes a
                // byte sets status to 0.
                while (true)
                {
                    switch (s.mode)
                    {
                        case 0:
                            // compression method and window size
                            if (z.availIn == 0)
                                break;
                            
                            s.decoder.status = 0;
                            z.availIn--;
                            s.lastByte = z.nextIn[z.nextInIndex++] & 0xff;
                            // The low four bits must name method 8, and the high four bits plus 8
                            // give the window size in bits, which may not exceed windowBits. For
                            // 0x78: low bits 8, window 7 + 8 = 15, accepted.
                            if ( 8 != (s.lastByte & ((1 << 4) - 1)))
                            {
                                Diagnostics.report();
                                throw new BadDataException();
                            }
                            if ((s.lastByte >> 4) + 8 > s.windowBits)
                            {
                                Diagnostics.report();
                                throw new BadDataException();
                            }
                            s.mode = 1;
                            // fall through
                        case 1:
                            // header flags
                            if (z.availIn == 0)
                                break;
                            
                            s.decoder.status = 0;
                            z.availIn--;
                            int b2 = (z.nextIn[z.nextInIndex++]) & 0xff;
                            // The two header bytes, read as a big-endian 16-bit number, must be a
                            // multiple of 31; for 0x78 0x9C that is 30876 = 996 * 31.
                            if (( ( (s.lastByte << 8) + b2) % 31) != 0)
                            {
                                Diagnostics.report();
                                throw new BadDataException();
                            }
                            // no preset dictionary: go on with the blocks
                            if ( 0 == (b2 & 0x20) )
                            {
                                // Without the 0x20 flag bit there is no dictionary id, so decoding
                                // jumps straight to mode 7 through the continue.
                                s.mode = 7;
                                continue;
                            }
                            s.mode = 2;

                        // fall through
                        case 2:
                            // preset dictionary id
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            // The dictionary id is assembled big-endian over modes 2 to 5, one
                            // byte per step, so a lack of input can resume mid-way. Masking after
                            // the cast keeps a top byte of 0x80 or more from sign-extending into a
                            // negative long.
                            s.check = (long) (((z.nextIn[z.nextInIndex++]) & 0xff) << 24) & 0xff000000L;
                            s.mode = 3;
                            // fall through
                        case 3:
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            s.check = s.check
                                    + (long) (((z.nextIn[z.nextInIndex++]) & 0xff) << 16 & 0xff0000);

                            s.mode = 4;
                        // fall through
                        case 4:
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            s.check += (long) (((z.nextIn[z.nextInIndex++]) & 0xff) << 8 & 0xff00);

                            s.mode = 5;
                            // fall through
                        case 5:
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            s.check += ((z.nextIn[z.nextInIndex++]) & 0xff);

                            // preset dictionaries are not supported
                            s.mode = 6;
                            // Mode is left at 6, so any later inflate call fails at once as well.
                            throw new BadDataException();
                        case 6:
                            Diagnostics.report();
                            throw new BadDataException();
                        case 7:
                            // compressed blocks
                            s.decoder.process();
                            // Status 1 from the block decoder means the last block is done; any
                            // other status leaves mode 7 in place for the next call.
                            if (s.decoder.status != 1)
                                break;
                            s.decoder.status = 0;
                            // The checksum is taken before reset, so the value reported by the
                            // block decoder is kept for the trailer comparison.
                            s.expectedCheck = s.decoder.takeCheck();
                            s.decoder.reset();
                            s.mode = 8;
                            // fall through
                        case 8:
                            // trailing checksum
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            // The trailer is read big-endian the same way as the dictionary id,
                            // e.g. bytes 0x12 0x34 0x56 0x78 give 0x12345678.
                            s.check = (long) (((z.nextIn[z.nextInIndex++]) & 0xff) << 24) & 0xff000000L;
                            s.mode = 9;
                            // fall through
                        case 9:
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            s.check = s.check
                                    + (long) (((z.nextIn[z.nextInIndex++]) & 0xff) << 16 & 0xff0000);

                            s.mode = 10;
                        // fall through
                        case 10:
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            s.check += (long) (((z.nextIn[z.nextInIndex++]) & 0xff) << 8 & 0xff00);

                            s.mode = 11;
                            // fall through
                        case 11:
                            if (z.availIn == 0)
                                break;
                            s.decoder.status = 0;
                            z.availIn--;
                            
                            s.check += ((z.nextIn[z.nextInIndex++]) & 0xff);

                            // A trailer that differs from the reported checksum fails the whole
                            // stream.
                            if (s.expectedCheck != s.check)
                            {
                                Diagnostics.report();
                                throw new BadDataException();
                            }

                            s.mode = 12;
                        // fall through
                        case 12:
                            // 1: stream end
                            s.decoder.status = 1;
                            // Mode 12 stays set, so every later call reports stream end again.
                            break;
                        default:
                            throw new BadDataException();
                    }

                    // Leaves after one pass; a case that ran out of input broke out of the switch
                    // with its mode saved for the next call.
                    break;
                }
            }
            catch (BadDataException e)
            {
                // Every format failure reaches the caller as the same ZipException.
                throw new ZipException(120, 8);
            }
            
            status = this.blocks.decoder.status;
            
            // Return early on file end
            if (-5 == status)
            {
                if (this.m_sourceEnded)
                {
                    return -1;
                }
                throw new ZipException(120, 8);
            }
            
            // Or on stream end
            if ((this.m_sourceEnded || 1 == status)
                && zOut.availOut == data.length)
            {
                return -1;
            }
            
            // Stop once something was decoded or no further progress is possible
            if (zOut.availOut != data.length || status != 0)
            {
                break;
            }
        }

        // E.g. a 100-byte array with availOut 40 left returns 60.
        return (data.length - zOut.availOut);
    }
}
