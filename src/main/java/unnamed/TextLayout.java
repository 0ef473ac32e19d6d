/*
 * Greedy word wrap. addString splits text into paragraphs at '\n' and words at ' ', and adds words
 * to the current line until the next word would pass width in the line's font. addLineBreak moves
 * the line, with its font and colour, into lines. toLines flushes any unfinished line and packs at
 * most maxLines lines into TextLines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Wraps words into lines of at most width pixels; maxLines below 0 means no limit. */
final class TextLayout {
    private final int maxLines;
    private final Font[] fonts;
    private final int width;
    private final Vector lines = new Vector();
    private final StringBuffer lineStyles = new StringBuffer();
    private final StringBuffer line = new StringBuffer();
    private byte lineFont, lineColor;

    TextLayout(int maxLines, Font[] fonts, int width) {
        this.maxLines = maxLines;
        this.fonts = fonts;
        this.width = width;
    }

    /** Style 1 is a label (accent colour), any other style plain text; '\n' breaks the line. */
    final void addString(String text, byte font, byte style) {
        // Font and colour are fixed by the first text on a line; text added to an unfinished line
        // takes that line's style.
        if (line.length() == 0) {
            lineFont = font;
            lineColor = 1 == style ? (byte) 2 : (byte) 45;
        }
        String[] paragraphs = Splitter.split(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            // Each '\n' closes the line, so "a\n\nb" leaves an empty line between a and b.
            if (p > 0) addLineBreak();
            String[] words = Splitter.split(paragraphs[p], ' ');
            for (int i = 0; i < words.length; i++) {
                String sep = line.length() == 0 ? "" : " ";
                // Words are never split: a break happens only on a non-empty line, so a word wider
                // than width sits alone on an over-wide line.
                if (line.length() > 0 && fonts[lineFont].stringWidth(line + sep + words[i]) > width) {
                    addLineBreak();
                    sep = "";
                }
                line.append(sep).append(words[i]);
            }
        }
    }

    final void addLineBreak() {
        lines.addElement(line.toString());
        lineStyles.append((char) lineFont).append((char) lineColor);
        line.setLength(0);
    }

    final TextLines toLines() {
        if (line.length() > 0) addLineBreak();
        // Lines past maxLines are dropped.
        int n = maxLines < 0 ? lines.size() : Math.min(maxLines, lines.size());
        String[] text = new String[n];
        byte[] lineFonts = new byte[n];
        byte[] colors = new byte[n];
        for (int i = 0; i < n; i++) {
            text[i] = (String) lines.elementAt(i);
            lineFonts[i] = (byte) lineStyles.charAt(2 * i);
            colors[i] = (byte) lineStyles.charAt(2 * i + 1);
        }
        return new TextLines(text, lineFonts, colors, fonts);
    }
}
