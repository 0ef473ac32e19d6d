package unnamed;

/** State of InflaterDecoder's zlib header and trailer parser.
  */
final class Blocks
{
    int mode;
    int windowBits;
    int lastByte;
    long check;
    long expectedCheck;
    BlockDecoder decoder;
}
