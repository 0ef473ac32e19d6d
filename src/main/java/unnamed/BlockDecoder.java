package unnamed;

import java.util.zip.Adler32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Decodes the raw deflate blocks between the zlib header and trailer.
  */
final class BlockDecoder
{
    /** -5: no progress possible, 0: progress, 1: last block done */
    int status;

    private ZStream z;
    private Inflater inflater = new Inflater(true);
    private Adler32 adler = new Adler32();

    BlockDecoder(ZStream z)
    {
        this.z = z;
    }

    void reset()
    {
        inflater.reset();
        adler.reset();
    }

    long takeCheck()
    {
        return adler.getValue();
    }

    // Decodes from z.nextIn into z.nextOut, leaving bytes after the last block in z.
    // Without progress the status the caller set for this pass (-5, or 0 after header bytes)
    // is kept.
    void process() throws BadDataException
    {
        inflater.setInput(z.nextIn, z.nextInIndex, z.availIn);
        int produced;
        try
        {
            produced = inflater.inflate(z.nextOut, z.nextOutIndex, z.availOut);
        }
        catch (DataFormatException e)
        {
            Diagnostics.report();
            throw new BadDataException();
        }
        int used = z.availIn - inflater.getRemaining();
        z.nextInIndex += used;
        z.availIn -= used;
        adler.update(z.nextOut, z.nextOutIndex, produced);
        z.nextOutIndex += produced;
        z.availOut -= produced;
        if (inflater.finished())
        {
            status = 1;
        }
        else if (used != 0 || produced != 0)
        {
            status = 0;
        }
    }
}
