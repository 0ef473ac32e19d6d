package unnamed;

public final class Occupant
{
    public String key;

    public String value;

    public String label;

    public int index = -1;

    public byte type;

    public byte flags;

    public byte kind;

    /**
     * Protected, so only code in this package can create instances.
     */
    protected Occupant()
    {
    }
}
