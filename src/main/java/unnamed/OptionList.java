/*
 * Holds the ordered OptionEntry rows that an OptionPicker shows. Each row carries a caller-chosen
 * id plus three reserved ids: -10000 separator, -10001 close, -10002 passed through.
 * dispatchResult turns a picked id into a picker cancel or a listener call. selectedPosition is a
 * row position, even though it is set from an id.
 */
package unnamed;

import java.util.Vector;

public final class OptionList {
    public Vector entries = new Vector();
    public MenuListener listener;
    int selectedPosition;

    public final void clear() {
        this.entries.removeAllElements();
        this.selectedPosition = 0;
    }

    public final void addItem(String text, Cell data, int id) {
        this.entries.addElement(new OptionEntry(text, data, id));
    }

    public final void addCommand(String text, int id) {
        this.addItem(Formatter.localize(text), null, id);
    }

    public final void addLocalizedItem(String text, Cell data, int id) {
        this.addItem(Formatter.localize(text), data, id);
    }

    public final void addLocalizedSimple(String text, int id) {
        this.addItem(Formatter.localize(text), null, id);
    }

    /**
     * Added only when the list has rows, with null text.
     */
    public final void addCloseEntry() {
        if (0 < this.entries.size()) {
            this.addItem(null, null, -10001);
        }
    }

    /** A row that only divides the entries; choosing it does nothing. */
    public final void addSeparator() {
        this.addItem("-", null, -10000);
    }

    /**
     * -10001 cancels the picker. A known id, or -10002 even if absent, goes to the listener, and
     * any other id is ignored. Any exception, including one from a null listener, closes the
     * picker or, without a picker, goes back.
     */
    public final void dispatchResult(OptionPicker picker, int id) {
        try {
            if (-10001 == id) {
                picker.cancel();
            } else if (0 <= this.indexOfId(id)) {
                this.listener.onOptionSelected(picker, this, id);
            } else if (-10002 == id) {
                this.listener.onOptionSelected(picker, this, id);
            }
        } catch (Exception e) {
            if (picker != null) {
                picker.close();
            } else {
                App.getInstance().goBack();
            }
        }
    }

    public final String getText(int id) {
        int position = this.indexOfId(id);
        return -1 == position ? null : this.getEntry(position).text;
    }

    final OptionEntry getEntry(int position) {
        return (OptionEntry) this.entries.elementAt(position);
    }

    final int getEntryId(int position) {
        // Out-of-range positions give -10000, the separator id.
        return (position >= 0) && (position < this.entries.size()) ? this.getEntry(position).id : -10000;
    }

    /**
     * An unknown id gives -1, so the first row is selected.
     */
    public final void setSelectedPosition(int id) {
        this.selectedPosition = Math.max(0, this.indexOfId(id));
    }

    /**
     * Returns the first matching position, or -1.
     */
    final int indexOfId(int id) {
        int size = this.entries.size();

        for (int i = 0; i < size; ++i) {
            if (this.getEntry(i).id == id) {
                return i;
            }
        }

        return -1;
    }
}
