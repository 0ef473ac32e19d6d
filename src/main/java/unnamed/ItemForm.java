/*
 * Builds a scrolling form out of FormItem rows kept in a Vector, where type 0 is static text, 1 a
 * text input, 2 a check box, 3 a choice, 4 a gauge, 5 an image and 6 a button. Each add method
 * builds a row through createItem, and addComponent then measures it and appends it. The base Form
 * drives display and focus through getItemCount, getItemHeight, selectableAt and paintItem. Key
 * and pointer handlers change the focused row in place. activateItem opens an InputBox or an
 * OptionList picker, and their callbacks write the result back into the focused row. Changes go to
 * selectionListener by row id, while menu and back commands go to commandListener, and the getters
 * read results back by id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ItemForm extends Form implements MenuListener {
    private final Vector items = new Vector();
    private InputBox textInput;
    private OptionList optionPicker;
    private Font valueFont;
    private Font labelFont;
    private Font[] fonts;
    private MenuListener commandListener;
    private MenuListener selectionListener;
    /**
     * Loaded once and shared by every form. A third of its width is used as the check box frame
     * size, and paintItem draws the box by hand when this is null.
     */
    private static final Icon checkImages = Icon.load("/form.png");

    /**
     * labelFont draws the values inside input and choice boxes. valueFont is only used to size the
     * gauge bar.
     */
    public ItemForm(String title, String primaryCommand, String secondaryCommand, MenuListener listener) {
        super(Formatter.localize(title));
        this.commandListener = listener;
        this.fonts = Painter.defaultFonts;
        this.valueFont = this.fonts[1];
        this.labelFont = this.fonts[0];
        this.topMargin = 1;
        this.addCommand(primaryCommand, primaryCommand, secondaryCommand, true);
    }

    public final void setSelectionListener(MenuListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Unless action is 3, LEFT or RIGHT on an enabled gauge or choice row edits that row and
     * consumes the key. When action is 1, MENU reports ok=true, and BACK, CLEAR or 1048578 report
     * ok=false to commandListener, or dismiss the form if no listener is set. Every other key goes
     * to the base Form.
     */
    protected final void onKeyPressed(int command, int key, int action) {
        if (3 != action) {
            // The focused index must name an existing row, so an empty form cannot take this path.
            FormItem item = (FormItem) this.items.elementAt(this.focusIndex);
            if (!item.disabled) {
                // left/right keys step sliders and cycle choices in place
                if ((LEFT == key) &&
                        (4 == item.type)) {
                    // Gauge values stay within 0..10, so LEFT at 0 stays at 0.
                    item.value = Math.max(0, Math.min(item.value - 1, 10));
                    this.notifyChanged(item);
                    return;
                }
                if ((RIGHT == key) &&
                        (4 == item.type)) {
                    item.value = Math.max(0, Math.min(item.value + 1, 10));
                    this.notifyChanged(item);
                    return;
                }
                if ((LEFT == key) &&
                        (3 == item.type)) {
                    // Adding the length keeps the operand non-negative, because Java's % keeps the
                    // sign. With 3 options, index 0 goes to (0-1+3)%3 = 2.
                    item.selectedIndex = ((item.selectedIndex - 1) + item.options.length) % item.options.length;
                    this.notifyChanged(item);
                    return;
                }
                if ((RIGHT == key) &&
                        (3 == item.type)) {
                    // Wraps forward, so index 2 of 3 options becomes 0.
                    item.selectedIndex = (item.selectedIndex + 1) % item.options.length;
                    this.notifyChanged(item);
                    return;
                }
            }
        }
        if (1 == action) {

            switch (command) {
                case MENU:
                    if (this.commandListener == null) {
                        this.dismiss();
                        return;
                    }
                    this.commandListener.onMenuAction(this, true);
                    return;
                case BACK:
                case 1048578:
                case CLEAR:
                    if (this.commandListener == null) {
                        this.dismiss();
                        return;
                    }
                    this.commandListener.onMenuAction(this, false);
                    return;
                default:

                    break;
            }
        }
        super.onKeyPressed(command, key, action);
    }

    /**
     * Only a drag over the focused, enabled gauge moves it, so dragging across other rows changes
     * nothing.
     */
    protected final void onItemDrag(int index, int x) {
        if (index != this.focusIndex) {
            return;
        }
        FormItem item;
        if ((item = (FormItem) this.items.elementAt(index)).disabled) {
            return;
        }
        if (4 == item.type) {
            this.setSliderFromPointer(item, x);
        }
    }

    protected final void onPointerPressed(int startX, int startY, int x, int y) {
        this.selectItemAt(startX, startY, x, y);
    }

    /**
     * A press on an enabled gauge sets its value straight from x. indexAt returns a negative value
     * when no row is under the pointer.
     */
    protected final void selectItemAt(int startX, int startY, int x, int y) {
        int index;
        if ((index = this.indexAt(x, y)) < 0) {
            return;
        }
        FormItem item;
        if ((item = (FormItem) this.items.elementAt(index)).disabled) {
            return;
        }
        if (4 == item.type) {
            this.setSliderFromPointer(item, x);
        }
    }

    /**
     * Removes the 3px left inset, then divides by the width of one of the 11 cells and clamps the
     * result to 0..10. For a 240px screen the cell is 234/11 = 21, so x=100 gives 97/21 = 4.
     */
    private void setSliderFromPointer(FormItem item, int x) {
        x = x - 3;
        x /= (Screen.getWidth() - 6) / 11;
        item.value = Math.max(0, Math.min(x, 10));
        this.invalidate();
    }

    /**
     * With both listeners cleared, menu and back keys simply dismiss the form.
     */
    public final void reset() {
        this.clearItems();
        this.commandListener = null;
        this.selectionListener = null;
    }

    /**
     * Lays out an optional label line (style 1,1) followed by the text (style 1,0) at the row's
     * inner width. Check boxes lose the box size plus 3px so the text fits beside the box. When
     * both are null, textLayout stays null, as for image rows. The height is set later, in
     * addComponent.
     */
    private FormItem createItem(int id, byte type, String label, String text) {
        FormItem item;
        (item = new FormItem()).id = id;
        item.type = type;
        if ((null != label) || (null != text)) {
            int width = (Screen.getWidth() - Dimens.margin) - 6;
            if (2 == type) {
                width -= this.measuredHeight() + 3;
            }
            TextLayout layout = new TextLayout(-1, this.fonts, width);
            if (null != label) {
                layout.addString(label, (byte) 1, (byte) 1);
                layout.addLineBreak();
            }
            if (null != text) {
                layout.addString(text, (byte) 1, (byte) 0);
            }
            item.textLayout = layout.toLines();
        }
        return item;
    }

    public final void clearItems() {
        // Focus is moved to 0 before the rows are emptied.
        this.setSelected(0);
        this.items.removeAllElements();
    }

    public final void addChoice(int id, String label, String options, int selected) {
        // The label is laid out as the row's text, and a null label becomes " " so a layout always
        // exists.
        FormItem item = this.createItem(id, (byte) 3, null, Formatter.localize(null == label ? " " : label));
        // Options come as one '|'-separated string, and each part is localized.
        item.options = Splitter.split(options, '|');

        for (int i = 0; i < item.options.length; ++i) {
            item.options[i] = Formatter.localize(item.options[i]);
        }
        // The starting index is reduced modulo the option count, so selected 5 with 3 options
        // gives 2.
        item.selectedIndex = selected % item.options.length;
        this.addComponent(item);
    }

    public final void addGauge(int id, String label, int value) {
        FormItem item = this.createItem(id, (byte) 4, null, Formatter.localize(null == label ? " " : label));
        // Callers pass a 0..100 scale that is stored as tenths, so 75 becomes 7 and getGaugeValue
        // later returns 70. The value is not clamped here.
        item.value = value / 10;
        this.addComponent(item);
    }

    public final void addCheckBox(int id, String label, boolean checked) {
        FormItem item = this.createItem(id, (byte) 2, null, Formatter.localize(null == label ? " " : label));
        item.checked = checked;
        this.addComponent(item);
    }

    public final void addField(String label, String text) {
        // Uses id -1 and type 0, so the row cannot be selected and cannot be looked up. Only the
        // label is localized.
        this.addComponent(this.createItem(-1, (byte) 0, Formatter.localize(label), text));
    }

    public final void addText(String text) {
        this.addField(null, text);
    }

    public final void addLink(String text) {
        // Id 1 is the id that removeTextInput searches for. Type 0 keeps the row unselectable.
        this.addComponent(this.createItem(1, (byte) 0, null, text));
    }

    public final void addButton(String text) {
        // Id 2 is what hasPrimaryItem looks for.
        this.addComponent(this.createItem(2, (byte) 6, null, text));
    }

    public final void addTextInput(String label, String text) {
        // Id 1012 is the row that setInputText updates.
        this.addTextInputItem(1012, label, text, 64, 0);
    }

    public final void addTextInputItem(int id, String label, String text, int maxLength, int flags) {
        FormItem item = this.createItem(id, (byte) 1, null, Formatter.localize(null == label ? " " : label));
        // The text is normalized and then cut to maxLength, so a 70-character text with a limit of
        // 64 keeps its first 64 characters.
        text = Strings.normalize(text);
        item.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        item.flags = flags;
        item.maxLength = maxLength;
        // This is an equality test, not a bit test, so only flags exactly equal to UNEDITABLE
        // disable the row.
        if (TextField.UNEDITABLE == flags) {
            item.disabled = true;
        }
        this.addComponent(item);
    }

    public final void addImage(Image image) {
        // With no text layout, the row height comes from the image alone.
        FormItem item = this.createItem(-1, (byte) 5, null, null);
        item.image = image;
        this.addComponent(item);
    }

    /**
     * Removes only the first row whose id is 1 and repaints. Any exception is swallowed.
     */
    public final void removeTextInput() {
        try {
            for (int i = 0; i < this.items.size(); ++i) {
                if (((FormItem) this.items.elementAt(i)).id == 1) {
                    this.items.removeElementAt(i);
                    this.invalidate();
                    return;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Linear search that returns the first row with this id, or null if there is none. With
     * duplicate ids, the later rows are never found.
     */
    private FormItem findItem(int id) {
        int i = 0;

        while (true) {
            if (i >= this.items.size()) {
                return null;
            }

            if (((FormItem) this.items.elementAt(i)).id == id) {
                break;
            }

            ++i;
        }

        return (FormItem) this.items.elementAt(i);
    }

    public final boolean hasPrimaryItem() {
        return null != this.findItem(2);
    }

    /**
     * Rebuilds the text layout of row 1012 at the full width minus the margin, with no label line.
     * A null text keeps the old layout but the row is still re-measured. Row 1012 must exist,
     * otherwise item is null.
     */
    public final void setInputText(String text) {
        FormItem item = this.findItem(1012);
        byte type = item.type;
        if ((null != text)) {
            int width = Screen.getWidth() - Dimens.margin;
            if (2 == type) {
                width -= this.measuredHeight();
            }
            TextLayout layout = new TextLayout(-1, this.fonts, width);
            if (null != text) {
                layout.addString(text, (byte) 1, (byte) 0);
            }
            item.textLayout = layout.toLines();
        }
        item.height = this.measureItemHeight(item);
        this.invalidate();
    }

    /**
     * A missing id makes findItem return null. The resulting exception is caught, and 0 is
     * returned.
     */
    private int getRawValue(int id) {
        try {
            return this.findItem(id).value;
        } catch (Exception e) {
            return 0;
        }
    }

    public final int getGaugeValue(int id) {
        // Converts tenths back to the 0..100 scale the caller passed to addGauge.
        return this.getRawValue(id) * 10;
    }

    /**
     * Returns null for a missing id.
     */
    public final String getTextValue(int id) {
        try {
            return this.findItem(id).text;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 for a missing id.
     */
    public final int getChoiceIndex(int id) {
        try {
            return this.findItem(id).selectedIndex;
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getChoiceText(int id) {
        try {
            // Returns null for a missing id and also for a row with no options.
            return this.findItem(id).options[this.findItem(id).selectedIndex];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false for a missing id.
     */
    public final boolean getCheckState(int id) {
        try {

            return this.findItem(id).checked;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports the row id first, then repaints.
     */
    private void notifyChanged(FormItem item) {
        if (this.selectionListener != null) {
            this.selectionListener.onItemChanged(item.id);
        }

        this.invalidate();
    }

    /**
     * The height of fonts[0] sets the size of the check box, the slider and the choice arrow.
     */
    private int measuredHeight() {
        return this.fonts[0].getHeight();
    }

    /**
     * Starts from the laid-out text height, or 0 with no text, and adds room for the row's widget.
     * Every row except an image is then raised to at least one line, and a quarter of the padding
     * is added. For a type 0 row with 20px of text, lineHeight 16 and padding 8: 20+3 = 23,
     * max(23, 18) = 23, and 23+2 = 25.
     */
    private int measureItemHeight(FormItem item) {
        int height = null == item.textLayout ? 0 : (int) item.textLayout.heights[0];
        switch (item.type) {
            case 0:
                height += 3;
                break;
            case 1:
            case 3:
                height += this.labelFont.getHeight() + 3;
                break;
            case 2:
            case 6:
                height += 3 + ItemForm.checkImages.width() / 3;
                break;
            case 4:
                height += Math.max(Dimens.lineHeight + Dimens.padding / 4, this.measuredHeight());
                break;
            case 5:
                height += item.image.getHeight() + 2;
        }
        if (5 != item.type) {
            height = Math.max(height, Dimens.lineHeight + Dimens.padding / 4);
        }
        return height + Dimens.padding / 4;
    }

    private void addComponent(FormItem item) {
        // The height must be stored before the row is added, because getItemHeight only reads the
        // cached value.
        item.height = this.measureItemHeight(item);
        this.items.addElement(item);
        this.invalidate();
    }

    protected final int getItemCount() {
        return this.items.size();
    }

    protected final int getItemHeight(int index) {
        return ((FormItem) this.items.elementAt(index)).height;
    }

    protected final boolean isSelectable(int index) {
        // Every row type except static text (0) can take focus.
        return (index >= 0) && (this.items.size() > index) && (0 != ((FormItem) this.items.elementAt(index)).type);
    }

    protected final boolean selectableAt(int index) {
        // The base Form's own check must also pass.
        return ((index >= 0) && (this.items.size() > index) && (((FormItem) this.items.elementAt(index)).type != 0)) && (super.selectableAt(index));
    }

    /**
     * A check box toggles and then falls through to report the change, and a button only reports
     * it. A choice opens a picker whose entry ids equal the option indexes, and a text input opens
     * an InputBox seeded with the current text. Gauges, text and images ignore activation.
     */
    protected final void activateItem() {
        FormItem item;
        if ((item = (FormItem) this.items.elementAt(this.focusIndex)).disabled) {
            return;
        }
        int i;
        switch (item.type) {
            case 2:
                item.checked = !item.checked;
                // falls through to notify
            case 6:
                this.notifyChanged(item);
                return;
            case 3:
                this.optionPicker = new OptionList();

                for (i = 0; i < item.options.length; ++i) {
                    this.optionPicker.addItem(item.options[i], null, i);
                }
                // This works because each entry's id is its position, so the current index is also
                // a valid id.
                this.optionPicker.setSelectedPosition(item.selectedIndex);
                // Makes the picker call back into onOptionSelected.
                this.optionPicker.listener = this;
                new OptionPicker(this.optionPicker).show();
                return;
            case 1:
                this.textInput = new InputBox(item.textLayout.getInputMode(), item.maxLength, item.flags);
                this.textInput.setListener(this);
                this.textInput.setText(item.text);
                this.textInput.show();
                return;
            default:
                return;
        }
    }

    /**
     * Ignores cancels and any other InputBox. The text goes to the row focused now, so focus must
     * not move while the box is open.
     */
    public final void onTextInputDone(InputBox input, boolean accepted) {
        if ((this.textInput == input) && (accepted)) {
            FormItem item;
            (item = (FormItem) this.items.elementAt(this.focusIndex)).text = this.textInput.getText();
            this.textInput = null;
            this.notifyChanged(item);
            this.back();
        }

    }

    /**
     * selected is the chosen entry id, which equals the option index. If choice row 120 is now at
     * index 1, the HelpScreen opens. Any other choice shows message 17 and clears the background
     * image.
     */
    public final void onOptionSelected(OptionPicker picker, OptionList list, int selected) {
        FormItem item;
        (item = (FormItem) this.items.elementAt(this.focusIndex)).selectedIndex = selected;
        this.notifyChanged(item);
        picker.close();
        if (item.id == 120 && this.getChoiceIndex(120) == 1) {
            (new HelpScreen()).show();
            return;
        }
        Messages.showMessage(17, "");
        Painter.setBackgroundImage(null);
    }

    /**
     * Required by MenuListener; the form does nothing here.
     */
    public final void onMenuAction(ItemForm form, boolean ok) {
    }

    public final void onItemChanged(int id) {
    }

    /**
     * Works in an area inset by 3px on each side, with 3px less height.
     */
    protected final void paintItem(Painter g, int index, int x, int y, int width, int height, int selected, int scroll) {
        FormItem item = (FormItem) this.items.elementAt(index);
        height -= 3;
        x += 3;
        width -= 6;

        if (2 == item.type) {
            int boxSize = this.measuredHeight();
            if (null != ItemForm.checkImages) {
                if (item.checked) {
                    g.drawImage(ItemForm.checkImages.frameAt(1), 7, y + 3);
                } else {
                    g.drawImage(ItemForm.checkImages.frameAt(0), 7, y + 3);
                }
            } else {
                // no icon available: draw the check box by hand
                boolean checked = item.checked;
                // One less than the font height minus 4, rounded down to an even number. A 15px
                // font gives 11 & ~1 = 10, and the checked fill is then 5px square, placed 3px
                // inside the frame.
                int side = (this.measuredHeight() - 4) & ~1;
                int boxY = y + 2;
                g.setPaint((byte) 48);
                g.fillRect(8, boxY + 1, side - 2, side - 2);
                g.setPaint((byte) 47);
                g.drawRect(7, boxY, side, side);
                if (checked) {
                    g.setPaint((byte) 47);
                    boxY += 3;
                    side -= 5;
                    g.fillRect(10, boxY, side, side);
                }
            }

            if (null == ItemForm.checkImages) {
                // Text starts right of the box at an absolute x, not relative to the x passed in.
                x = 5 + (boxSize + 3);
            } else {
                x = 5 + (ItemForm.checkImages.width() / 3 + 3);
            }
        }

        if (4 == item.type) {
            int cellWidth = width / 11;
            g.setPaint((byte) 46);
            // The bar takes a third of the height left after one valueFont line.
            int barHeight = (height - this.valueFont.getHeight()) / 3;

            //塗色
            for (int i = 0; i < 11; ++i) {
                int color = Painter.nextColor((byte) 46);
                g.fillGradient(Painter.shade(color, 32), Painter.shade(color, -32), x + 1 + i * cellWidth, y + height - barHeight - 1, cellWidth, barHeight);
                int highlight = Painter.tint(color, 24);
                g.fillRectAlpha(x + 1 + i * cellWidth, y + height - barHeight - 1, cellWidth, barHeight / 2, highlight, 32);
            }
            //塗色
            g.setPaint((byte) 45);

            for (int i = 0; i < item.value + 1; ++i) {
                int color = Painter.nextColor((byte) 2);
                g.fillGradient(Painter.shade(color, 32), Painter.shade(color, -32), x + 1 + i * cellWidth, y + height - barHeight - 1, cellWidth, barHeight);
                int highlight = Painter.tint(color, 24);
                g.fillRectAlpha(x + 1 + i * cellWidth, y + height - barHeight - 1, cellWidth, barHeight / 2, highlight, 32);
            }
        }
        int textHeight = 0;
        if (null != item.textLayout) {
            item.textLayout.draw(this.fonts, g, x, y, 0, height);
            // The value box starts right below the label text.
            textHeight = item.textLayout.heights[0];
        }
        if ((1 == item.type) || (3 == item.type)) {
            height -= 3;
            int boxHeight = height - textHeight;
            g.setPaint((byte) 48);
            g.fillRect(x + 1, y + textHeight, width - 1, boxHeight);
            g.setPaint((byte) 47);
            g.drawRect(x, y + textHeight, width, boxHeight);
            String value = (3 == item.type) ? item.options[item.selectedIndex] : item.text;
            x += 3;
            width -= 6;
            if (!Strings.isBlank(value)) {
                if (TextField.PASSWORD == item.flags) {
                    // Passwords show a fixed 8 asterisks whatever their length. Like the
                    // UNEDITABLE test, this check needs flags to equal PASSWORD exactly.
                    value = "********";
                }
                g.setPaint(item.disabled ? (byte) 46 : (byte) 45);
                g.setFont(this.labelFont);
                g.drawString(value, x, y + textHeight, this.labelFont.getHeight());
            }
            if (3 == item.type) {
                int arrowX = x + width - this.measuredHeight();
                int top = y + textHeight;
                g.setPaint((byte) 47);

                // draw the drop-down arrow as shrinking horizontal lines
                int lineLength = (this.measuredHeight() - 4) | 1;
                int arrowHeight = (lineLength + 1) / 2;
                int lineY = top + (boxHeight / 2 - arrowHeight / 3);
                arrowX += 2;
                while (lineLength > 0) {
                    g.drawLine(arrowX, lineY, arrowX + lineLength, lineY);
                    lineLength -= 2;
                    ++arrowX;
                    ++lineY;
                }
            }
        }

        if (5 != item.type) {
            return;
        }

        // Stretches the image to the row width at its natural height, below any text.
        g.drawImageScaled(item.image, x, y + textHeight, width, item.image.getHeight());
    }
}
