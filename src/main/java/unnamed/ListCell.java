package unnamed;

import javax.microedition.lcdui.Image;

/** A list of cells as wide as width; images[0] is the row icon, images[1] the marker icon. */
public abstract class ListCell extends Screen {
    protected final Image[] images = {Image.createImage(12, 12), Image.createImage(12, 12)};
    protected final int width;

    public ListCell(int width) {
        super(null);
        this.width = width;
    }
}
