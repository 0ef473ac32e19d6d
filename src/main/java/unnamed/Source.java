package unnamed;

/** Where InflaterDecoder reads compressed bytes from.
  */
public interface Source
{
    /** Number of bytes that can be read now; must not be 0 at the end, so read can report it. */
    int available();

    /** Reads at most len bytes into buf from index 0 and returns the count, or -1 at the end. */
    int read(byte[] buf, int len);
}
