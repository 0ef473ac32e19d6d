package unnamed;

import javax.microedition.lcdui.Image;

/** A list of cells as wide as width; images[0] is the row icon, images[1] the marker icon. */
public abstract class ListCell extends Screen {
    protected final Image[] images = {Image.createRGBImage(new int[144], 12, 12, true), Image.createRGBImage(new int[144], 12, 12, true)};
    protected final int width;

    public ListCell(int width) {
        super(null);
        this.width = width;
    }
}
