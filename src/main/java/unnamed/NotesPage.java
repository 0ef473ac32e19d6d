/*
 * Screen that lists notes held in a Vector, one row per note, with an options menu that creates,
 * pastes, copies, edits, deletes and saves notes. addNote appends a note and its row together, and
 * refreshAll rebuilds every row from the vector while keeping the focus position. Editing is
 * handed to NoteEditor, which calls back through keepNote, refreshNotes and selectNote. Saving
 * turns every note into XML-style markup and hands it to the session's storage.
 */
package unnamed;

import java.util.Vector;

public final class NotesPage extends RowListScreen implements MenuListener {
    private Session session;
    /**
     * Menu actions index this with focusIndex, treating row position as note position; refreshAll
     * restores that match by rebuilding rows from it.
     */
    private Vector notes = new Vector();

    public NotesPage() {
        super(Formatter.localize("R1"));
    }

    final void setSession(Session session) {
        this.session = session;
    }

    /**
     * Needs setSession first, since the session is dereferenced; clears rows and notes, adds one
     * placeholder row, then calls the storage's show before layout.
     */
    public final void refresh() {
        clearRows();
        notes.removeAllElements();
        final Row formatedText = newRow(-1);
        formatedText.setText(Formatter.localize("p7"), (byte) 1, (byte) 0);
        addRow(formatedText);
        session.getStorage().show();
        layout();
    }

    /**
     * Vector and rows grow together, so the new note's row has the same order as its place in the
     * vector.
     */
    final void addNote(String title, String tags, String text) {
        final Note note = new Note();
        note.title = title;
        note.tags = tags;
        note.text = text;
        notes.addElement(note);
        showNote(note);
    }

    private void showNote(Note note) {
        // One row per note: title, "*tags" and text share one row, split by dividers.
        final Row title = newRow(rows.size());
        title.setText(note.title, (byte) 45, (byte) 1);
        title.addDivider();
        // A null tags value prints as "*null", since StringBuffer.append(String) writes "null" for
        // null.
        title.setText(new StringBuffer("*").append(note.tags).toString(), (byte) 1, (byte) 1);
        title.addDivider();
        title.setText(note.text, (byte) 1, (byte) 0);
        addRow(title);
    }

    final void onShow() {
        reloadRows();
    }

    /**
     * focusIndex is saved before clearRows and restored with setSelected after the rebuild, so
     * focus returns to the same index.
     */
    private void refreshAll() {
        final int focused = focusIndex;
        dirty = true;
        clearRows();
        for (int i = 0, size = notes.size(); i < size; i++) {
            showNote((Note) notes.elementAt(i));
        }
        invalidate();
        setSelected(focused);
    }

    private Note newNote() {
        return new Note();
    }

    protected final void showMenu() {
        // The receiver call runs before its argument is read, so a selectedIndex of 3 set inside
        // createController is what gets dispatched.
        createController().dispatchResult(null, selectedIndex);
    }

    public final OptionList createController() {
        final OptionList menu = new OptionList();
        menu.addLocalizedSimple("c1", 0);
        // Copy, edit, delete and save need at least one row, since they read the note at
        // focusIndex.
        if (0 < rows.size()) menu.addLocalizedSimple("w2", 1);
        // Paste is offered only when the clipboard holds something.
        if (!KeyHandler.isClipboardEmpty()) menu.addLocalizedSimple("c5", 2);
        if (0 < rows.size()) {
            menu.addLocalizedSimple("03", 3);
            menu.addLocalizedSimple("N2", 4);
            menu.addLocalizedSimple("Q5", 5);
            selectedIndex = 3;
        }
        menu.listener = this;
        return menu;
    }

    /**
     * cmd is the id given in createController; -10002 dismisses the screen.
     */
    public final void onOptionSelected(OptionPicker source, final OptionList menu, int cmd) {
        switch (cmd) {
            case 0:
                // A fresh note is not in the vector yet; case 3 instead passes the stored note, so
                // its edits change it in place.
                NoteEditor.showEditForm(new NoteEditor(this, newNote()));
                return;
            case 2:
                final Note note1 = newNote();
                note1.text = KeyHandler.readClipboard(false);
                NoteEditor.showEditForm(new NoteEditor(this, note1));
                return;
            case 1:
                // The focused note's text goes to the clipboard; the menu is then closed with
                // back().
                KeyHandler.clipboard = ((Note) notes.elementAt(focusIndex)).text;
                back();
                return;
            case 5:
                final NoteStorage storage = session.getStorage();
                final StringBuffer body = new StringBuffer();
                for (int i = 0, size = notes.size(); i < size; i++) {
                    final Note subNote = (Note) notes.elementAt(i);
                    // With tags "a", title "t" and text "x" this gives <note
                    // tags='a'><title>t</title><text>x</text></note>; notes are joined with no
                    // wrapper or separator, and each value is escaped first.
                    body.append("<note tags='").append(XmlEscaper.escape(subNote.tags)).append("'>");
                    body.append("<title>").append(XmlEscaper.escape(subNote.title)).append("</title>");
                    body.append("<text>").append(XmlEscaper.escape(subNote.text)).append("</text>");
                    body.append("</note>");
                }
                storage.save(body.toString());
                back();
                return;
            case 3:
                final Note note2 = (Note) notes.elementAt(focusIndex);
                NoteEditor.showEditForm(new NoteEditor(this, note2));
                return;
            case 4:
                // Removing shifts later notes down by one, so refreshAll must rebuild rows to line
                // up again.
                notes.removeElementAt(focusIndex);
                refreshAll();
                back();
                return;
            case -10002:
                dismiss();
                return;
        }
    }

    public final void onMenuAction(ItemForm form, boolean ok) {
    }

    public final void onItemChanged(int id) {
    }

    public final void onTextInputDone(InputBox input, boolean accepted) {
    }

    static void refreshNotes(NotesPage theScreen) {
        theScreen.refreshAll();
    }

    /** A new note joins the list only once the editor saves it. */
    static void keepNote(NotesPage theScreen, Note note) {
        // Note does not override equals, so contains matches the same object and a re-edited note
        // is not added twice.
        if (!theScreen.notes.contains(note)) theScreen.notes.addElement(note);
    }

    static void selectNote(NotesPage theScreen, Note note) {
        // indexOf also matches by identity; an absent note yields -1, which is passed to
        // setSelected as is.
        theScreen.setSelected(theScreen.notes.indexOf(note));
    }
}
