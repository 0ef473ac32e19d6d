/*
 * Collects the wrapped lines of one list row, plus divider entries, and packs them into a RowItem.
 * setText wraps each text at the row width with no line limit. Each line's font and colour go into
 * styles as two chars. build copies the lines and splits those chars into parallel arrays for
 * TextLines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Builds one list row: texts, each wrapped from a new line, with dividers between them. */
final class Row {
    private final int index;
    private final Font[] fonts;
    private final int width;
    private final Vector lines = new Vector();
    private final StringBuffer styles = new StringBuffer();

    Row(int index, Font[] fonts, int width) {
        this.index = index;
        this.fonts = fonts;
        this.width = width;
    }

    /** A null text adds nothing. */
    final void setText(String text, byte color, byte font) {
        if (text == null) return;
        TextLayout layout = new TextLayout(-1, fonts, width);
        layout.addString(text, font, (byte) 0);
        String[] wrapped = layout.toLines().lines;
        for (int i = 0; i < wrapped.length; i++) add(wrapped[i], font, color);
    }

    final void addDivider() {
        add(null, (byte) 0, (byte) 47);
    }

    private void add(String line, byte font, byte color) {
        lines.addElement(line);
        // Two chars per line, font then colour, so build finds line i's style at 2*i and 2*i+1.
        styles.append((char) font).append((char) color);
    }

    final RowItem build() {
        int n = lines.size();
        String[] text = new String[n];
        byte[] lineFonts = new byte[n];
        byte[] colors = new byte[n];
        lines.copyInto(text);
        for (int i = 0; i < n; i++) {
            lineFonts[i] = (byte) styles.charAt(2 * i);
            colors[i] = (byte) styles.charAt(2 * i + 1);
        }
        return new RowItem(index, new TextLines(text, lineFonts, colors, fonts));
    }
}
