package unnamed;

/** Malformed compressed data; InflaterDecoder turns it into a ZipException.
  */
final class BadDataException extends Exception
{
}
