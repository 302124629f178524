// Stand-in for the outside module ln.base_data: the service that chooses the UI language and formats.
package ln.base_locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;

public interface BaseLocaleManagerService {
	BaseTranslationService getUITranslationService();

	BaseTranslationService getUITranslationService(String uiLangOverride);

	BaseTranslationService getFallbackTranslationService(LanguageTag languageTag);

	DataFormatContext getDataFormatContext();

	UINumberFormat getUINumberFormat();

	UINegativeNumberFormat getUINegativeNumberFormat();

	Text getUserDataLanguage();
}
