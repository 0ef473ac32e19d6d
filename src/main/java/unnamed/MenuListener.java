package unnamed;

/**
 * Callbacks of menus, forms and input boxes; an implementor gives the ones it does not use an
 * empty body.
 */
public interface MenuListener {
    void onOptionSelected(OptionPicker picker, OptionList list, int id);

    void onMenuAction(ItemForm form, boolean ok);

    void onItemChanged(int id);

    void onTextInputDone(InputBox input, boolean accepted);
}
