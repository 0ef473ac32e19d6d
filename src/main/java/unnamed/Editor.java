package unnamed;

/** A text editor whose shown text can be brought up to date. */
public interface Editor {
    void refreshEditor();
}
