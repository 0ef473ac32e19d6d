package unnamed;

import javax.microedition.midlet.MIDlet;

/** The application: its session, its main screen and what is on screen. */
public final class App {
    private static final App instance = new App();
    private final Context context = new Context();

    public static App getInstance() {
        return instance;
    }

    /** Creates the display and the session, and shows the session's rooms. */
    public static Display start(MIDlet midlet) {
        Display display = new Display(midlet);
        Session session = new Session();
        SessionManager.getInstance().session = session;
        session.roomPanel().show();
        return display;
    }

    final Context getContext() {
        return context;
    }

    /** Leaves the current screen. */
    final void goBack() {
        Screen current = Display.getInstance().current;
        if (current != null) current.dismiss();
    }
}
