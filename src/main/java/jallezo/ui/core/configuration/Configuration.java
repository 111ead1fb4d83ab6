package jallezo.ui.core.configuration;

/**
 * The product's settings for the core views; UiPlugin registers one as an OSGi service.
 */
public interface Configuration {

    /**
     * @return the index fields in which the detail view marks the words of the current search
     */
    String[] getDetailViewSearchFields();
}
