package jallezo.ui.core.views;

/**
 * A listener that the search view keeps for its results.
 */
public interface IResultListener {
}
