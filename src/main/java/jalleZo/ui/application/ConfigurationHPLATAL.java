/*
 * Supplies a Configuration whose detail view search uses only the PHRASEOLOGY field.
 */
package jalleZo.ui.application;

import jallezo.ui.core.configuration.Configuration;

public class ConfigurationHPLATAL implements Configuration {

	private String[] detailViewSearchFields = {"PHRASEOLOGY"};
	
	public String[] getDetailViewSearchFields() {
		return detailViewSearchFields;
	}

}
