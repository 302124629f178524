// Stand-in for the outside module ln.base_data: sorting and formatting for one language.
package ln.base_locale;

import java.text.Collator;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;

public interface BaseTranslationService {
	Collator getCollator();

	LanguageTag getLanguageTag();

	DataFormatContext getDataFormatContext();
}
