/*
 * Every show(Screen) sets the current screen, makes this canvas current unless an alert is up, and
 * repaints. alertShown is set when an alert is shown and cleared in showNotify, when the canvas is
 * visible again after the alert. Key events are mapped to Screen codes and passed on with an event
 * number (1 pressed, 2 repeated, 3 released), after a screen marked dirty is laid out. Pointer
 * events go straight to the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one Canvas: paints the current Screen and turns lcdui key and pointer events into Screen
 * calls. Text boxes and alerts are shown through it too.
 */
public final class Display extends Canvas {
    private static Display instance;
    public Screen current;
    private final javax.microedition.lcdui.Display lcd;
    private boolean alertShown;

    Display(MIDlet midlet) {
        instance = this;
        lcd = javax.microedition.lcdui.Display.getDisplay(midlet);
        setFullScreenMode(true);
    }

    public static Display getInstance() {
        return instance;
    }

    final void show(Screen screen) {
        current = screen;
        // While an alert is up, setCurrent would replace it; the alert already has this canvas as
        // its next screen, so the new Screen appears once the alert closes.
        if (!alertShown) lcd.setCurrent(this);
        repaint();
    }

    /** Shows a text box or an alert over the current screen. */
    final void show(Displayable displayable) {
        if (displayable instanceof javax.microedition.lcdui.Alert) {
            alertShown = true;
            // This form of setCurrent shows the canvas again when the alert is dismissed, which
            // triggers showNotify.
            lcd.setCurrent((javax.microedition.lcdui.Alert) displayable, this);
        } else {
            lcd.setCurrent(displayable);
        }
    }

    final void vibrate(int millis) {
        lcd.vibrate(millis);
    }

    protected void showNotify() {
        alertShown = false;
    }

    protected void paint(Graphics g) {
        // Each paint wraps the Graphics in a new Painter.
        if (current != null) current.paint(new Painter(g));
    }

    /** Soft keys -6/-7, clear -8 and the game actions become the codes Screen knows. */
    private int code(int keyCode) {
        // Soft keys and clear are checked before game actions, so -7 always becomes Screen.BACK; a
        // key with no mapping passes through as its own code.
        switch (keyCode) {
            case -6: return Screen.MENU;
            case -7: return Screen.BACK;
            case -8: return Screen.CLEAR;
        }
        switch (getGameAction(keyCode)) {
            case LEFT: return Screen.LEFT;
            case RIGHT: return Screen.RIGHT;
            case UP: return Screen.UP;
            case DOWN: return Screen.DOWN;
            case FIRE: return Screen.FIRE;
        }
        return keyCode;
    }

    private void key(int keyCode, int event) {
        Screen screen = current;
        if (screen == null) return;
        // Layout runs before the key is handled so the screen works on current positions.
        if (screen.dirty) screen.layout();
        int code = code(keyCode);
        // The mapped code is passed as both the key and the code argument.
        screen.onKeyPressed(code, code, event);
    }

    protected void keyPressed(int keyCode) {
        key(keyCode, 1);
    }

    protected void keyRepeated(int keyCode) {
        key(keyCode, 2);
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, 3);
    }

    protected void pointerPressed(int x, int y) {
        if (current != null) current.pointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        if (current != null) current.pointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        if (current != null) current.pointerReleased(x, y);
    }
}
