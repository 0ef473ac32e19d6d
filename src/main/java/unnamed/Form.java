package unnamed;

/** The base of forms. */
public abstract class Form extends Screen {
    public Form(String title) {
        super(title);
    }
}
