package unnamed;

/** A compressed stream could not be decoded.
  */
public final class ZipException extends Exception
{
    public ZipException(int code, int method)
    {
        super("zip error " + code + "/" + method);
    }
}
