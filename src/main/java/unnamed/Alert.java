package unnamed;

import javax.microedition.lcdui.AlertType;

/** A message over the current screen until the user closes it. */
final class Alert extends javax.microedition.lcdui.Alert {
    Alert(String titleKey, String text) {
        super(Formatter.localize(titleKey), text, null, AlertType.ERROR);
        setTimeout(FOREVER);
    }

    final void show() {
        Display.getInstance().show(this);
    }
}
