package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One picture of an icon.
 */
public class Cell {
	public int width, height;
	public Image image;

	/**
	 * The image to draw now; an animated Frame returns its current cell.
	 */
	public Image getImage() {
		return image;
	}
}
