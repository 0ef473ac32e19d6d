/*
 * Holds public per-occupant fields; final with a protected constructor, so only this package can
 * create one.
 */
package unnamed;

public final class Occupant
{
    public String nick;

    public String statusText;

    public String realJid;

    /**
     * Defaults to -1, not zero, until set.
     */
    public int clientIndex = -1;

    public byte status;

    public byte role;

    public byte affiliation;

    protected Occupant()
    {
    }
}
