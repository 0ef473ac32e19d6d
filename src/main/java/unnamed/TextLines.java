package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Laid-out text: lines with their font and colour; heights[0] is the height of all lines. A null
 * line is a divider, a thin rule.
 */
final class TextLines {
    final String[] lines;
    final byte[] fonts;
    final byte[] colors;
    final int[] heights = new int[1];

    TextLines(String[] lines, byte[] fonts, byte[] colors, Font[] fontSet) {
        this.lines = lines;
        this.fonts = fonts;
        this.colors = colors;
        for (int i = 0; i < lines.length; i++) heights[0] += height(fontSet, i);
    }

    private int height(Font[] fontSet, int i) {
        return lines[i] == null ? 3 : fontSet[fonts[i]].getHeight();
    }

    /** Draws the lines from line `from` on, while they fit into height h. */
    final void draw(Font[] fontSet, Painter g, int x, int y, int from, int h) {
        int bottom = y + h;
        for (int i = from; i < lines.length; i++) {
            Font f = fontSet[fonts[i]];
            int lineHeight = height(fontSet, i);
            if (y + lineHeight > bottom) return;
            g.setPaint(colors[i]);
            g.setFont(f);
            if (lines[i] == null) {
                g.drawLine(x, y + 1, x + Screen.getWidth() - 2 * x, y + 1);
            } else {
                g.drawString(lines[i], x, y, lineHeight);
            }
            y += lineHeight;
        }
    }

    /** The text as one string, the title of an input box that edits it. */
    final String getInputMode() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) if (lines[i] != null) sb.append(i == 0 ? "" : " ").append(lines[i]);
        return sb.toString();
    }
}
