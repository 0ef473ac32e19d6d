package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An animated cell: shows cells[current], each for delays[current] ms.
 */
public final class Frame extends Cell {
	public Cell[] cells;
	public int[] delays;
	public int current;
	public long timeLeft;
	/** Set by the painter when the frame is on screen. */
	public boolean dirty;

	public Frame(Cell first, int numCells) {
		width = first.width;
		height = first.height;
		image = first.image;
		cells = new Cell[numCells];
		delays = new int[numCells];
	}

	public Image getImage() {
		Cell c = current < cells.length ? cells[current] : null;
		return c != null ? c.image : image;
	}
}
