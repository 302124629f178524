/*
 * Describes one accepted shape of a command's flags: a named set of mandatory flags and a set of
 * optional flags, each mapped to a Validator that checks that flag's list of values. matchesFlags
 * decides whether a parsed command line fits this shape. It requires every mandatory flag unless a
 * wizard is available, then checks every given flag with isValidOption. Both maps keep insertion
 * order, and the usage strings built by mandatoryFlagsString and optionalFlagsString follow that
 * order. Instances are made through Builder; nothing in this class changes the maps after
 * construction, and the getters hand out copies.
 */
package com.calnolio.lnswmgr_console._internal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class Alternative {

	private static final Logger logger = LogManager.getLogger(Alternative.class);
	@NotNull private final String name;
	@NotNull private final LinkedHashMap<String, Validator> mandatory;
	@NotNull private final LinkedHashMap<String, Validator> optional;

	private Alternative(@NotNull String name, @NotNull LinkedHashMap<String, Validator> mandatory, @NotNull LinkedHashMap<String, Validator> optional){
		this.name = name;
		this.mandatory = mandatory;
		this.optional = optional;
	}

	public @NotNull String getName() {
		return name;
	}

	public LinkedHashMap<String, Validator> getMandatory() {
		return new LinkedHashMap<>(mandatory);
	}

	public LinkedHashMap<String, Validator> getOptional() {
		return new LinkedHashMap<>(optional);
	}

	/**
	 * Without a wizard, returns false when any mandatory flag is absent; with a wizard, absent
	 * mandatory flags are accepted. After that, every given flag must be known here and pass its
	 * validator. Example: with mandatory file and optional force, the flags {file=[a.txt],
	 * verbose=[]} fail because verbose belongs to neither map.
	 */
	boolean matchesFlags(@NotNull Map<String, List<String>> definedFlags, boolean hasWizard){
		Set<String> mandatoryNames = mandatory.keySet();
		if (!hasWizard && mandatoryNames.stream().anyMatch(
				mandatoryName -> !definedFlags.containsKey(mandatoryName))){
			logger.trace(String.format("No match on mandatory flags definition list '%s' .", mandatoryFlagsString()));
			return false;
		}

		boolean allValid = definedFlags.entrySet().stream()
				.allMatch(entry -> isValidOption(entry.getKey(), entry.getValue().toArray(new String[]{})));
		if (allValid){
			logger.trace(String.format("Found a match on mandatory flags '%s' and optional flags '%s' .", mandatoryFlagsString(), optionalFlagsString()));
		}
		return allValid;
	}

	/**
	 * Looks the key up in mandatory first, so a key present in both maps is checked by its
	 * mandatory validator. An unknown key is invalid. A flag given without a value reaches the
	 * predicate as an empty list.
	 */
	public boolean isValidOption(@NotNull String key, @NotNull String... values){
		List<String> definedFlagValues = List.of(values);

		Validator validator = mandatory.get(key);
		if (validator == null){
			validator = optional.get(key);
		}
		if (validator == null){
			logger.trace(String.format("No match on mandatory flags '%s' and optional flags '%s' .", mandatoryFlagsString(), optionalFlagsString()));
			return false;
		}
		if (validator.getPredicate().test(definedFlagValues)){
			return true;
		} else {
			logger.trace(String.format("Flag value '%s' of flag '%s' is invalid.", definedFlagValues.toString(), key));
			return false;
		}
	}

	void forEachMandatory(@NotNull BiConsumer<String, Validator> action){
		mandatory.forEach(action);
	}

	/**
	 * Without surrounding brackets
	 */
	@NotNull String mandatoryFlagsString() {
			return mandatory.entrySet().stream()
					.map(entry -> "-" + entry.getKey() + entry.getValue().symbolicValueString())
					.collect(Collectors.joining(" "));
	}

	void forEachOptional(@NotNull BiConsumer<String, Validator> action){
		optional.forEach(action);
	}

	/**
	 * With surrounding brackets
	 */
	@NotNull String optionalFlagsString() {
		return optional.entrySet().stream()
				.map(entry -> "[-" + entry.getKey() + entry.getValue().symbolicValueString() + "]")
				.collect(Collectors.joining(" "));
	}

	@Override
	public String toString() {
		return
				"Alternative{" +
						"mandatory=" + mandatory +
						", optional=" + optional +
						'}';
	}

	public static class Builder {
		/**
		 * When mandatory or optional is never called, the built Alternative holds this shared
		 * static map for that side.
		 */
		private static final LinkedHashMap<String, Validator> emptyMap = new LinkedHashMap<>();
		@NotNull
		private String name = "UNNAMED";
		@NotNull
		private LinkedHashMap<String, Validator> mandatory = emptyMap;
		@NotNull
		private LinkedHashMap<String, Validator> optional = emptyMap;

		public @NotNull Builder name(@NotNull String name) {
			this.name = name;
			return this;
		}

		@SafeVarargs
		public final @NotNull Builder mandatory(@NotNull Map.Entry<String, Validator>... mandatory) {
			this.mandatory = toMap(mandatory);
			return this;
		}

		@SafeVarargs
		public final @NotNull Builder optional(@NotNull Map.Entry<String, Validator>... optional) {
			this.optional = toMap(optional);
			return this;
		}

		public Alternative build() {
			return new Alternative(name, mandatory, optional);
		}

		@SafeVarargs
		private static @NotNull LinkedHashMap<String, Validator> toMap(@NotNull Map.Entry<String, Validator>... entries) {
			LinkedHashMap<String, Validator> map = new LinkedHashMap<>();
			for (Map.Entry<String, Validator> stringValidatorEntry : entries) {
				map.put(stringValidatorEntry.getKey(), stringValidatorEntry.getValue());
			}
			return map;
		}
	}
}
