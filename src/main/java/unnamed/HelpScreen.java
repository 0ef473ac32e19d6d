/*
 * Opens a form with the MIDlet-Name and MIDlet-Version attributes from the descriptor, joined by a
 * space.
 */
package unnamed;

import jimm.Jimm;

/** The program's name and version. */
final class HelpScreen {
    final void show() {
        ItemForm form = new ItemForm("?", null, "V1", null);
        form.addText(Jimm.getInstance().getAppProperty("MIDlet-Name") + " " + Jimm.getInstance().getAppProperty("MIDlet-Version"));
        form.show();
    }
}
