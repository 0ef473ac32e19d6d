/*
 * Holds one form row; its type code decides which of the text, check, choice, gauge or image
 * fields matter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class FormItem {
    public int id;
    public TextLines textLayout;
    public boolean disabled;
    public byte type;
    public int height;
    public int flags;
    public String text;
    int maxLength;
    public boolean checked;
    public String[] options;
    public int selectedIndex;
    public int value;
    public Image image;
}
