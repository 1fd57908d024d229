package unnamed;

/**
 * One dialog waiting in a DialogQueue: the title and message DialogShower shows.
 */
public class DialogItem {
    public final CharSequence title;
    public final CharSequence message;

    public DialogItem(CharSequence title, CharSequence message) {
        this.title = title;
        this.message = message;
    }
}
