/*
 * Pairs one option row's display text and data with its numeric id.
 */
package unnamed;

final class OptionEntry {
    public String text;
    public Cell data;
    public int id;

    public OptionEntry(String text, Cell data, int id) {
        this.text = text;
        this.data = data;
        this.id = id;
    }
}
