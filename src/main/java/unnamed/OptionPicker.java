/*
 * Shows the entries of an OptionList one per row, with focus starting on the list's selected
 * position. Enter or the menu key hands the focused entry's id to the list's dispatchResult, and
 * back or clear dismiss the popup.
 */
package unnamed;

/** The menu popup: shows an OptionList and passes the chosen id to it. */
public final class OptionPicker extends Screen {
    private final OptionList list;

    public OptionPicker(OptionList list) {
        super(null);
        this.list = list;
        focusIndex = list.selectedPosition;
        addCommand("OK", null, "V1", false);
    }

    protected final int getItemCount() {
        return list.entries.size();
    }

    protected final int getItemHeight(int index) {
        return Painter.defaultFonts[1].getHeight() + 4;
    }

    protected final void paintItem(Painter g, int index, int x, int y, int w, int h, int selected, int scroll) {
        OptionEntry entry = list.getEntry(index);
        g.drawCells(new Cell[] {entry.data}, Strings.normalize(entry.text), new Cell[0], 1, x + 2, y, w - 4);
    }

    protected final void onEnter() {
        list.dispatchResult(this, list.getEntryId(focusIndex));
    }

    protected final void onKeyPressed(int command, int key, int action) {
        // These keys act only with action 1; any other key or action goes to the Screen's own
        // handling.
        if (1 == action && MENU == command) {
            onEnter();
        } else if (1 == action && (BACK == command || CLEAR == command)) {
            cancel();
        } else {
            super.onKeyPressed(command, key, action);
        }
    }

    public final void close() {
        dismiss();
    }

    public final void cancel() {
        close();
    }
}
