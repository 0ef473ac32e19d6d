/*
 * Keeps a screen's rows as a Vector of RowItem objects built from Row descriptions, and answers
 * count, height, span and painting queries by index into it. New rows are sized to the display
 * width by newRow and stored by addRow; clearRows empties the list and resets the selection. The
 * menu key opens an OptionPicker over the subclass's controller. The back and clear keys either
 * dismiss the screen or notify that controller.
 */
package unnamed;

import java.util.Vector;

/**
 * Contains a list of rows
 * @see Row RowItem
 */
public abstract class RowListScreen extends Screen
{
    /**
     * Holds RowItem objects, not Row, since addRow stores the result of build().
     */
    public final Vector rows = new Vector();

    public int selectedIndex = -1;

    /**
     * Creates a row as wide as the display, leaving room for the scrollbar.
     */
    public final Row newRow(int index)
    {
        int dispWidth = Display.getInstance().getWidth();
        // Keeps a fixed gap of Dimens.margin plus 3 pixels on the right for the scrollbar.
        int spaceForScrollbar = Dimens.margin + 3;
        // E.g. a 240-pixel display with a margin of 4 gives rows 233 pixels wide.
        return new Row(index, context, (dispWidth - spaceForScrollbar));
    }

    /**
     * The row will create a RowItem which will be added to the main list.
     */
    public final void addRow(Row newRow)
    {
        this.rows.addElement(newRow.build());
    }

    protected final int getItemHeight(int index)
    {
        return getRow(index).height();
    }

    public final RowItem getRow(int index)
    {
        return (RowItem) this.rows.elementAt(index);
    }

    public final int getItemCount()
    {
        return this.rows.size();
    }

    protected final boolean isAdjacentRow(int index)
    {
        int adjacent;
        // A focus index past the end means there is no focused row, so no row counts as adjacent.
        if (this.focusIndex >= this.getItemCount())
        {
            adjacent = -1;
        }
        else
        {
            adjacent = getRow(this.focusIndex).rowId;
        }
        if (adjacent == -1)
        {
            return false;
        }

        // Rows match when they share the focused row's rowId.
        if (getRow(index).rowId == adjacent)
        {
            return true;
        }

        return false;
    }

    public RowListScreen(String title)
    {
        super(title);
        this.addCommand("C4", null, "V1", false);
    }

    public final int getRowSpan(int index)
    {
        // An index past the end counts as spanning one row.
        if (index >= this.rows.size())
        {
            return 1;
        }

        return getRow(index).spans[0];
    }

    protected final void paintItem(Painter g, int index, int x, int y, int w, int h, int selected, int scroll)
    {
        // Only y is used from the given box; rows are always painted at x = 1.
        this.getRow(index).paint(this.context, g, 1, y, selected, scroll);
    }

    public void clearRows()
    {
        this.rows.removeAllElements();
        this.setSelected(0);
        this.invalidate();
    }

    // called to create the dialog
    protected abstract OptionList createController();
    
    protected void onKeyPressed(int command, int key, int action)
    {
        OptionList controller;

        if (action == 1)
        {
            switch (command)
            {
                // OPTIONS
                case MENU:
                    controller = this.createController();
                    if (controller != null)
                    {
                        OptionPicker optionsPopup = new OptionPicker(controller); 
                        optionsPopup.show();
                    }
                    return;

                    // BACK
                case BACK:
                case CLEAR:
                    // With a controller, back and clear send it -10002 instead of dismissing; the
                    // controller used for this is a second one from createController.
                    if (this.createController() == null)
                    {
                        this.dismiss();
                    }
                    else
                    {
                        controller = this.createController();
                        controller.dispatchResult(null, -10002);
                    }
                    return;
            }
        }

        super.onKeyPressed(command, key, action);
    }
}
