package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Text entry: an lcdui TextBox; OK and cancel reach the listener, cancel also returns. */
public final class InputBox extends TextBox implements CommandListener {
    private final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1);
    private MenuListener listener;

    /** flags are TextField constraints; only PASSWORD and UNEDITABLE are kept. */
    public InputBox(String title, int maxLength, int flags) {
        super(title, "", maxLength, flags & (TextField.PASSWORD | TextField.UNEDITABLE));
        addCommand(ok);
        addCommand(new javax.microedition.lcdui.Command(Formatter.localize("V1"), javax.microedition.lcdui.Command.BACK, 1));
        setCommandListener(this);
    }

    /** What separates a nick from the text after it. */
    static String nickSeparator() {
        return " ";
    }

    final void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /** Longer text is cut to the box's size. */
    final void setText(String text) {
        text = Strings.normalize(text);
        setString(text.length() > getMaxSize() ? text.substring(0, getMaxSize()) : text);
    }

    final String getText() {
        return getString();
    }

    final void show() {
        Display.getInstance().show(this);
    }

    public final void refreshEditor() {
        show();
    }

    public final void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        if (c != ok) Display.getInstance().show(Display.getInstance().current);
        if (listener != null) listener.onTextInputDone(this, c == ok);
    }
}
