package unnamed;

/**
 * A screen that can be asked to repaint itself.
 */
public interface Redrawable {
	void redraw();
}
