/*
 * Binds one note to a three-field form that shows its title, tags and text, with this editor as
 * the form's listener. On confirm, onMenuAction copies the fields back into the note, stores it in
 * the owning page, rebuilds the list and selects the note. The other listener callbacks do
 * nothing.
 */
package unnamed;

final class NoteEditor implements MenuListener {
    private Note note;
    private final NotesPage owner;

    NoteEditor(NotesPage owner, Note note) {
        this.owner = owner;
        this.note = note;
    }

    public final void onMenuAction(ItemForm form, boolean ok) {
        final Note note = this.note;
        if (ok) {
            final String title = form.getTextValue(0);
            final String tags = form.getTextValue(1);
            final String text = form.getTextValue(2);
            // All three fields empty returns before owner.back(), so back() runs only on cancel or
            // after a save.
            if (Strings.isEmpty(title) && Strings.isEmpty(tags) && Strings.isEmpty(text)) return;
            note.title = title;
            note.tags = tags;
            note.text = text;
            // Order matters: refreshAll rebuilds rows from the notes vector, so the note must be
            // kept first, and selectNote finds it by index.
            NotesPage.keepNote(owner, note);
            NotesPage.refreshNotes(owner);
            NotesPage.selectNote(owner, note);
        }
        owner.back();
    }

    public final void onOptionSelected(OptionPicker picker, OptionList list, int id) {
    }

    public final void onItemChanged(int id) {
    }

    public final void onTextInputDone(InputBox input, boolean accepted) {
    }

    static void showEditForm(final NoteEditor editor) {
        final ItemForm form = new ItemForm("R1", "Q5", "V1", editor);
        // Item ids 0 to 2 are the indices onMenuAction reads with getTextValue; text gets limit
        // 1024, title and tags 512.
        form.addTextInputItem(0, "_7", editor.note.title, 512, 0);
        form.addTextInputItem(1, "S1", editor.note.tags, 512, 0);
        form.addTextInputItem(2, "T1", editor.note.text, 1024, 0);
        form.show();
    }
}
