// Stand-in for the outside module ln.base_lang: an unmodifiable map.
package com.calnolio.base.collection.map;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An unmodifiable map that keeps insertion order.
 */
public interface IMap<K, V> {

	@NotNull Map<K, V> toMap();

	default @Nullable V getIfPresent(@NotNull K key) {
		return toMap().get(key);
	}

	static <K, V> @NotNull IMap<K, V> of(@NotNull Map<K, V> map) {
		Map<K, V> copy = Collections.unmodifiableMap(new LinkedHashMap<>(map));
		return () -> copy;
	}

	/**
	 * A later element with the same key replaces the value of an earlier one.
	 */
	static <T, K, V> @NotNull Collector<T, ?, IMap<K, V>> collector(
			@NotNull Function<? super T, ? extends K> keyMapper, @NotNull Function<? super T, ? extends V> valueMapper) {
		return Collectors.collectingAndThen(
				Collectors.<T, K, V, Map<K, V>>toMap(keyMapper, valueMapper, (first, second) -> second, LinkedHashMap::new),
				IMap::of);
	}
}
