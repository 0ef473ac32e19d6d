package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A strip of equal-sized cells.
 */
public class Icon {
	public int width, height;
	private final Vector cells = new Vector();

	public Icon() {
	}

	/**
	 * Loads a strip of square cells; null when the image cannot be loaded.
	 */
	public static Icon load(String path) {
		Image strip;
		try {
			strip = Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
		Icon icon = new Icon();
		icon.add(strip, strip.getWidth() / Math.max(1, strip.getHeight()));
		return icon;
	}

	/**
	 * Appends count equal-width cells cut from the strip at path.
	 */
	public void addImage(String path, int count) {
		try {
			add(Image.createImage(path), count);
		} catch (Exception e) {
		}
	}

	private void add(Image strip, int count) {
		if (count <= 0) {
			return;
		}
		int w = strip.getWidth() / count;
		int h = strip.getHeight();
		for (int i = 0; i < count; ++i) {
			Cell c = new Cell();
			c.image = Image.createImage(strip, i * w, 0, w, h, Sprite.TRANS_NONE);
			c.width = w;
			c.height = h;
			cells.addElement(c);
		}
		width = Math.max(width, w);
		height = Math.max(height, h);
	}

	public int getCellCount() {
		return cells.size();
	}

	public Cell getCell(int i) {
		return i >= 0 && i < cells.size() ? (Cell) cells.elementAt(i) : null;
	}

	/** The badge of a status: its cell. */
	public Cell getBadge(byte status) {
		return getCell(status);
	}

	public Image frameAt(int i) {
		Cell c = getCell(i);
		return c != null ? c.getImage() : null;
	}

	/**
	 * Width of the whole strip, all cells side by side.
	 */
	public int width() {
		return width * getCellCount();
	}

	/**
	 * The cell whose index is the decimal number in name.
	 */
	public Cell variant(String name) {
		try {
			return getCell(Integer.parseInt(name));
		} catch (Exception e) {
			return null;
		}
	}
}
