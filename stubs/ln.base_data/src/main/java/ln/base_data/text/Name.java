// Stand-in for the outside module ln.base_data: a name, or NIL for none.
package ln.base_data.text;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Name {

	public static final Name NIL = new Name("");

	@NotNull private final String value;

	private Name(@NotNull String value) {
		this.value = value;
	}

	/**
	 * @return NIL for null and for the empty string
	 */
	public static @NotNull Name safeValueOf(@Nullable String value) {
		return value == null || value.isEmpty() ? NIL : new Name(value);
	}

	public boolean isNil() {
		return value.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Name && ((Name) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
