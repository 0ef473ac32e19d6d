package unnamed;

/** Called just before a malformed stream is rejected; a place for a breakpoint or a log line.
  */
final class Diagnostics
{
    static void report()
    {
    }
}
