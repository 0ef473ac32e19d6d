package unnamed;

import java.util.Vector;

/** A conversation with jid: its lines, shown by its chat screen. */
public class Chat {
    public String jid;
    final Vector lines = new Vector();

    Chat(String jid) {
        this.jid = jid;
    }

    final void addLine(String line) {
        lines.addElement(line);
        refresh();
    }

    /** Brings its chat screen and the main list up to date. */
    public void refresh() {
        Session session = SessionManager.getInstance().getSession(this);
        if (this instanceof Room) session.getWindow((Room) this).refresh();
        session.roomPanel().refresh();
    }
}
