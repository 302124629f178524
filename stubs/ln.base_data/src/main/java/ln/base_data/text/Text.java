// Stand-in for the outside module ln.base_data: a plain or a localized text.
package ln.base_data.text;

import com.calnolio.base.collection.map.IMap;

import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.LanguageTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Either a plain string or a key whose texts the registered localization services hold.
 */
public final class Text {

	public static final Text NIL = new Text("", null);

	@Nullable private final String value;
	@Nullable private final String key;

	private Text(@Nullable String value, @Nullable String key) {
		this.value = value;
		this.key = key;
	}

	public static @NotNull Text valueOf(@NotNull String value) {
		return new Text(value, null);
	}

	public static @NotNull Text localized(@NotNull String key) {
		return new Text(null, key);
	}

	/**
	 * @return the plain string, or the key of a localized text
	 */
	public @NotNull String stringValue() {
		return value != null ? value : key;
	}

	/**
	 * @return for a localized text, its text in each language whose dictionary holds the key; for a
	 *     plain text, an empty map
	 */
	public @NotNull IMap<LanguageTag, Text> getLocalizedTexts() {
		Map<LanguageTag, Text> texts = new LinkedHashMap<>();
		if (key != null) {
			for (LanguageTag languageTag : LanguageTag.values()) {
				String localized = DefaultDataFormatContext.loadDictionary(languageTag).get(key);
				if (localized != null) {
					texts.put(languageTag, valueOf(localized));
				}
			}
		}
		return IMap.of(texts);
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
