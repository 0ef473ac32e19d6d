package unnamed;

import javax.microedition.lcdui.Font;

/** A built row: its id, its text, and spans[0], the number of lines it takes. */
final class RowItem {
    final int rowId;
    final int[] spans = new int[1];
    final TextLines text;

    RowItem(int rowId, TextLines text) {
        this.rowId = rowId;
        this.text = text;
        spans[0] = text.lines.length;
    }

    final int height() {
        return text.heights[0] + 2;
    }

    final void paint(Font[] fonts, Painter g, int x, int y, int selected, int scroll) {
        text.draw(fonts, g, x + 1, y + 1, 0, height());
    }
}
