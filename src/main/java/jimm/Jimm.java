/*
 * The MIDlet entry point. The constructor publishes the instance for getInstance, and the first
 * startApp builds the Display through App.start, so getDisplay returns null until then.
 */
package jimm;

import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.Display;

/** The MIDlet: starts the session and shows the main screen. */
public final class Jimm extends MIDlet {
    private static Jimm instance;
    private Display display;

    public Jimm() {
        instance = this;
    }

    public static Jimm getInstance() {
        return instance;
    }

    public Display getDisplay() {
        return display;
    }

    protected void startApp() {
        // The null check makes a resume after pauseApp keep the existing display and session
        // instead of starting another.
        if (display == null) display = App.start(this);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
