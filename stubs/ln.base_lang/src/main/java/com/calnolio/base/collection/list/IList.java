// Stand-in for the outside module ln.base_lang: an unmodifiable list.
package com.calnolio.base.collection.list;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IList<E> extends Iterable<E> {

	@NotNull List<E> toList();

	@Override
	default @NotNull Iterator<E> iterator() {
		return toList().iterator();
	}

	static <E> @NotNull IList<E> of(@NotNull Collection<E> elements) {
		List<E> copy = List.copyOf(elements);
		return () -> copy;
	}
}
