/*
 * Draws a titled, scrollable list of variable-height items between a title bar and a soft-key bar,
 * and moves the focus in response to keys and pointer events; subclasses supply the item count,
 * heights and painting. layout stores running item tops in tops, which paint, scrollTo and indexAt
 * all read, so a change to the items must set dirty (invalidate does) before those run again. show
 * records in previous the screen it came from, skipping an open OptionPicker, so dismiss can
 * return there.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A focusable list of variable-height items, painted by the one Canvas (Display). Keys arrive as
 * (key code, action code, event) with event 1 pressed, 2 repeated, 3 released; soft keys and arrows
 * come as the codes below.
 */
public abstract class Screen implements Redrawable {
    static final int MENU = 1048576, BACK = 1048577, CLEAR = 1048579, LEFT = 1048586, RIGHT = 1048585;
    static final int FIRE = 1048580, UP = 1048583, DOWN = 1048584;

    protected String title;
    /** The fonts rows are laid out and painted with. */
    protected Font[] context = Painter.defaultFonts;
    public int focusIndex;
    protected int topMargin;
    protected boolean dirty = true;
    /**
     * Pixel offset of the list content, in the same units as tops.
     */
    private int scroll;
    /**
     * tops[i] is the top of item i in list coordinates and the last entry is the total height;
     * heights 10 and 20 give {0, 10, 30}.
     */
    private int[] tops = new int[1];
    private String leftCommand, middleCommand, rightCommand;
    Screen previous;

    public Screen(String title) {
        this.title = title;
    }

    public static int getWidth() {
        return Display.getInstance().getWidth();
    }

    /** Soft command labels; a null label shows nothing. */
    protected final void addCommand(String left, String middle, String right, boolean unused) {
        leftCommand = left;
        middleCommand = middle;
        rightCommand = right;
    }

    protected abstract int getItemCount();

    protected abstract int getItemHeight(int index);

    protected abstract void paintItem(Painter g, int index, int x, int y, int w, int h, int selected, int scroll);

    protected boolean isSelectable(int index) {
        return true;
    }

    protected boolean selectableAt(int index) {
        return index >= 0 && index < getItemCount() && isSelectable(index);
    }

    protected OptionList createController() {
        return null;
    }

    protected void activateItem() {
        showMenu();
    }

    protected void onEnter() {
        activateItem();
    }

    protected void showMenu() {
        OptionList menu = createController();
        if (menu != null) new OptionPicker(menu).show();
    }

    protected void onItemDrag(int index, int x) {
    }

    protected void onPointerPressed(int startX, int startY, int x, int y) {
    }

    void onShow() {
    }

    /** Shows this screen; back and dismiss return to the screen it was opened from. */
    public void show() {
        Screen from = Display.getInstance().current;
        // A menu shown over a screen is skipped, so previous names the screen under the menu
        // rather than the menu itself.
        if (from instanceof OptionPicker) from = from.previous;
        // Showing the current screen again keeps its old previous; otherwise dismiss would lead
        // back to itself.
        if (from != this) previous = from;
        back();
    }

    /** Shows this screen again, after a dialog. */
    public void back() {
        dirty = true;
        Display.getInstance().show(this);
        onShow();
    }

    /** Leaves this screen, or the menu opened over it, for the screen it was opened from. */
    public void dismiss() {
        Screen current = Display.getInstance().current;
        // With a menu opened over this screen on top, dismiss still leaves this screen, not just
        // the menu.
        if (current instanceof OptionPicker && current.previous == this) current = this;
        if (previous != null && current == this) previous.back();
    }

    /** The items changed: they are laid out again before the next paint, key or pointer event. */
    public void invalidate() {
        dirty = true;
        repaint();
    }

    private void repaint() {
        Display display = Display.getInstance();
        // Only the displayed screen asks the Display to repaint; a hidden one just stays dirty
        // until it is painted.
        if (display.current == this) display.repaint();
    }

    public void redraw() {
        invalidate();
    }

    /** Recomputes item positions, keeps the focus on a selectable item in view. */
    public void layout() {
        int count = getItemCount();
        tops = new int[count + 1];
        for (int i = 0; i < count; i++) tops[i + 1] = tops[i] + getItemHeight(i);
        dirty = false;
        // Clamps the focus into range, then searches forward for a selectable item and, failing
        // that, backward. With no items, or none selectable, the focus ends at 0.
        if (focusIndex >= count) focusIndex = count - 1;
        if (focusIndex < 0) focusIndex = 0;
        if (!selectableAt(focusIndex)) focusIndex = nextSelectable(focusIndex, 1);
        if (!selectableAt(focusIndex)) focusIndex = Math.max(0, nextSelectable(focusIndex, -1));
        // scrollTo ignores an index outside tops, such as the 0 of an empty list.
        scrollTo(focusIndex);
        repaint();
    }

    public final void reloadRows() {
        layout();
    }

    private int nextSelectable(int from, int step) {
        // Starts at from itself and moves by step, returning -1 once it leaves 0..count-1.
        for (int i = from; i >= 0 && i < getItemCount(); i += step) {
            if (selectableAt(i)) return i;
        }
        return -1;
    }

    /** Moves the focus to index (into range), scrolled into view. */
    public void setSelected(int index) {
        focusIndex = index;
        layout();
    }

    private int listTop() {
        // The title bar is one small-font line plus 2 pixels, followed by topMargin.
        return Painter.defaultFonts[0].getHeight() + 2 + topMargin;
    }

    private int listHeight() {
        // Subtracts the title area and a soft-key bar of the same font height plus 2 at the
        // bottom.
        return Display.getInstance().getHeight() - listTop() - Painter.defaultFonts[0].getHeight() - 2;
    }

    private void scrollTo(int index) {
        if (index < 0 || index >= tops.length - 1) return;
        // Scrolls only as far as needed. An item above the view brings its top to the view's top.
        if (tops[index] < scroll) scroll = tops[index];
        // An item below the view brings its bottom to the view's bottom, but never past its own
        // top, so a taller item shows from its top. With a view of 100, scroll 0 and an item at
        // 150..180, scroll becomes min(150, 80) = 80.
        if (tops[index + 1] > scroll + listHeight()) scroll = Math.min(tops[index], tops[index + 1] - listHeight());
    }

    /** The item at screen point (x, y), or -1. */
    protected int indexAt(int x, int y) {
        if (dirty) layout();
        // Turns a screen y into list coordinates.
        int pos = y - listTop() + scroll;
        for (int i = 0; i < tops.length - 1; i++) {
            if (pos >= tops[i] && pos < tops[i + 1]) return i;
        }
        return -1;
    }

    final void paint(Painter g) {
        if (dirty) layout();
        int width = getWidth(), height = Display.getInstance().getHeight();
        Font small = Painter.defaultFonts[0];
        g.setPaint((byte) 0);
        g.fillRect(0, 0, width, height);
        Image background = Painter.getBackgroundImage();
        if (background != null) g.drawImage(background, 0, 0);
        int top = listTop(), bottom = top + listHeight();
        // The tops bound guards against getItemCount having grown since the last layout.
        for (int i = 0; i < getItemCount() && i < tops.length - 1; i++) {
            int y = top + tops[i] - scroll, h = tops[i + 1] - tops[i];
            if (y + h <= top || y >= bottom) continue;
            // Clips each item to the list area between the two bars.
            g.g.setClip(0, top, width, bottom - top);
            // The highlight is drawn only when the focused item is also selectable.
            if (i == focusIndex && selectableAt(i)) {
                g.setPaint((byte) 3);
                g.fillRect(0, y, width, h);
            }
            g.setRow(0, y, h);
            g.setPaint((byte) 45);
            paintItem(g, i, 0, y, width, h, i == focusIndex ? 1 : 0, scroll);
        }
        g.g.setClip(0, 0, width, height);
        g.setFont(small);
        g.setPaint((byte) 2);
        // The bars are filled after the items, covering any part of an item scrolled beneath them;
        // the top fill leaves the topMargin band uncovered.
        g.fillRect(0, 0, width, top - topMargin);
        g.fillRect(0, bottom, width, height - bottom);
        g.setPaint((byte) 4);
        if (title != null) g.drawString(title, 2, 1, small.getHeight());
        if (leftCommand != null) g.drawString(leftCommand, 2, bottom + 1, small.getHeight());
        // The middle label is skipped when it is the same String object as the left one, so it is
        // not drawn twice.
        if (middleCommand != null && middleCommand != leftCommand) {
            g.drawString(middleCommand, (width - small.stringWidth(middleCommand)) / 2, bottom + 1, small.getHeight());
        }
        if (rightCommand != null) {
            g.drawString(rightCommand, width - 2 - small.stringWidth(rightCommand), bottom + 1, small.getHeight());
        }
    }

    /** Moves the focus, fires, opens the menu on the left soft key and leaves on back. */
    protected void onKeyPressed(int command, int key, int action) {
        // Releases (3) are ignored; repeats (2) still reach UP and DOWN, so holding an arrow keeps
        // moving the focus.
        if (3 == action) return;
        if (UP == key || DOWN == key) {
            // The search starts one step past the focus; at either end next is -1 and the focus
            // stays put, with no wrap-around.
            int next = nextSelectable(focusIndex + (UP == key ? -1 : 1), UP == key ? -1 : 1);
            if (next >= 0) setSelected(next);
            return;
        }
        // Fire, menu and back respond only to the first press, not to repeats.
        if (1 != action) return;
        if (FIRE == key) {
            onEnter();
        } else if (MENU == command) {
            showMenu();
        } else if (BACK == command || CLEAR == command) {
            dismiss();
        }
    }

    private int pressedIndex = -1;

    final void pointerPressed(int x, int y) {
        // A tap on the soft-key bar acts as MENU on the left half and as BACK on the right, passed
        // as both command and key.
        if (y >= listTop() + listHeight()) {
            int code = x < getWidth() / 2 ? MENU : BACK;
            onKeyPressed(code, code, 1);
            return;
        }
        pressedIndex = indexAt(x, y);
        // A press only moves the focus; activation waits for the release.
        if (selectableAt(pressedIndex) && pressedIndex != focusIndex) setSelected(pressedIndex);
        onPointerPressed(x, y, x, y);
    }

    final void pointerDragged(int x, int y) {
        onItemDrag(indexAt(x, y), x);
    }

    final void pointerReleased(int x, int y) {
        int index = indexAt(x, y);
        // Activates only when the press and the release land on the same selectable item, which
        // the press has focused; sliding off cancels.
        if (index >= 0 && index == pressedIndex && index == focusIndex && selectableAt(index)) onEnter();
        pressedIndex = -1;
    }
}
