package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * The registration screen: the server's instructions and fields in an ItemForm, with the status
 * of the last try above them.
 */
final class RegistrationForm {
    private static RegistrationForm current;
    private final ConnectionHandler handler;
    Packet query;
    private ItemForm form;
    private String status;

    RegistrationForm(ConnectionHandler handler) {
        this.handler = handler;
        current = this;
    }

    /** Builds the form anew from the query. */
    static void refresh() {
        RegistrationForm registration = current;
        ItemForm form = new ItemForm("w5", "OK", "V1", registration.handler);
        if (registration.status != null) form.addText(registration.status);
        for (int i = 0; i < registration.query.children.size(); i++) {
            Packet field = registration.query.getChild(i);
            if ("instructions".equals(field.name)) {
                form.addText(field.text);
            } else if (!"x".equals(field.name)) {
                form.addTextInputItem(i, field.name, null, 64, "password".equals(field.name) ? TextField.PASSWORD : 0);
            }
        }
        registration.form = form;
    }

    final void setStatus(String status) {
        this.status = status;
    }

    /** Clears the shown form; refresh builds the next one. */
    final void reset() {
        if (form != null) form.reset();
    }

    final void activate() {
        form.show();
    }

    /** The registration is over: the screen it started from is shown. */
    final void show() {
        if (form != null && form.previous != null) form.previous.back();
    }
}
