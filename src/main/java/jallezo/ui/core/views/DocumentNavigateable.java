package jallezo.ui.core.views;

/**
 * A view whose selection steps through a list of documents, one at a time.
 */
public interface DocumentNavigateable {

    boolean hasNextDocument();

    boolean hasPreviousDocument();

    /**
     * Whether there is a next document at all is for hasNextDocument to tell.
     */
    void nextDocument();

    void previousDocument();
}
