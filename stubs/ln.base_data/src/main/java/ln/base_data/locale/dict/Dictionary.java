// Stand-in for the outside module ln.base_data: the localized texts of one language, by key.
package ln.base_data.locale.dict;

import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Dictionary {

	@NotNull private final Map<String, String> texts;

	public Dictionary(@NotNull Map<String, String> texts) {
		this.texts = Map.copyOf(texts);
	}

	public @Nullable String get(@NotNull String key) {
		return texts.get(key);
	}

	public void forEach(@NotNull BiConsumer<String, String> action) {
		texts.forEach(action);
	}
}
