package unnamed;

import javax.microedition.lcdui.AlertType;

/** Short messages, shown for a moment over the current screen. */
final class Messages {
    static void showMessage(int id, String text) {
        javax.microedition.lcdui.Alert alert = new javax.microedition.lcdui.Alert(String.valueOf(id), text, null, AlertType.INFO);
        alert.setTimeout(1500);
        Display.getInstance().show(alert);
    }
}
