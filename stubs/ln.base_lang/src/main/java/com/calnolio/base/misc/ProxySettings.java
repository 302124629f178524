// Stand-in for the outside module ln.base_lang: the proxy through which hosts are reached.
package com.calnolio.base.misc;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No proxy, the system's proxy, or the proxy at a given address.
 */
public final class ProxySettings {

	public enum Type { NONE, SYSTEM, MANUAL }

	public static final ProxySettings NO_PROXY = new ProxySettings(Type.NONE, null);
	public static final ProxySettings SYSTEM_PROXY = new ProxySettings(Type.SYSTEM, null);

	@NotNull private final Type type;
	@Nullable private final URI address;

	private ProxySettings(@NotNull Type type, @Nullable URI address) {
		this.type = type;
		this.address = address;
	}

	/**
	 * @param address the proxy's address, such as http://proxy.example:3128
	 */
	public static @NotNull ProxySettings manual(@NotNull URI address) {
		return new ProxySettings(Type.MANUAL, address);
	}

	public @NotNull Type getType() {
		return type;
	}

	/**
	 * @return the proxy's address for {@link Type#MANUAL}, null otherwise
	 */
	public @Nullable URI getAddress() {
		return address;
	}

	@Override
	public String toString() {
		switch (type) {
		case NONE:
			return "no proxy";
		case SYSTEM:
			return "the system's proxy";
		default:
			return "proxy " + address;
		}
	}
}
