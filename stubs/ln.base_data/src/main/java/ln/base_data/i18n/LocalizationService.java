// Stand-in for the outside module ln.base_data: a provider of localized texts, found through ServiceLoader.
package ln.base_data.i18n;

import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.dict.Dictionary;

public interface LocalizationService {
	Dictionary getDictionary(LanguageTag languageTag);
}
