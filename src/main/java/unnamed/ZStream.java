package unnamed;

/** Input and output positions shared by InflaterDecoder and BlockDecoder.
  */
final class ZStream
{
    // compressed input
    byte[] nextIn;
    int nextInIndex;
    int availIn;

    // decoded output: the caller's buffer, the next write position and the room left
    byte[] nextOut;
    int nextOutIndex;
    int availOut;
}
