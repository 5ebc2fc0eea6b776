package dialog;

/**
 * One entry of a choice dialog: its label and the icon drawn beside it.
 */
public class MenuItemData {
    public final String text;
    public final int iconId;

    public MenuItemData(String text, int iconId) {
        this.text = text;
        this.iconId = iconId;
    }

    // The list adapter shows this text
    @Override
    public String toString() {
        return text;
    }
}
