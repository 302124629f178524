// Stand-in for the outside module ln.base_data.
package ln.base_data.locale;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import ln.base_data.i18n.LocalizationService;
import ln.base_data.locale.dict.Dictionary;

import org.jetbrains.annotations.NotNull;

public final class DefaultDataFormatContext implements DataFormatContext {

	@NotNull private final Dictionary dictionary;

	private DefaultDataFormatContext(@NotNull Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * The English format context with the given dictionary.
	 */
	public static @NotNull DataFormatContext EN(@NotNull Dictionary dictionary) {
		return new DefaultDataFormatContext(dictionary);
	}

	@Override
	public @NotNull Dictionary getDictionary() {
		return dictionary;
	}

	/**
	 * Joins the dictionaries that every registered {@link LocalizationService} serves for the
	 * language; where two hold the same key, the first one found wins.
	 */
	public static @NotNull Dictionary loadDictionary(@NotNull LanguageTag languageTag) {
		Map<String, String> texts = new HashMap<>();
		for (LocalizationService service : ServiceLoader.load(LocalizationService.class)) {
			Dictionary dictionary = service.getDictionary(languageTag);
			if (dictionary != null) {
				dictionary.forEach(texts::putIfAbsent);
			}
		}
		return new Dictionary(texts);
	}
}
