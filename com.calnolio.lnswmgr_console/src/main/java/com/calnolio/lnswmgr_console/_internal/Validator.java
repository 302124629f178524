/*
 * Pairs a test on an option's argument list with that option's help text and an optional
 * placeholder name. symbolicValueString formats the placeholder: "HOST" becomes "=HOST", while
 * null, used by the validators for flags that take no value, gives an empty string.
 */
package com.calnolio.lnswmgr_console._internal;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Validator {

    @NotNull private Predicate<List<String>> predicate;
    @NotNull private final String helpText;
    @Nullable private final String symbolicValue;

    public Validator(@NotNull Predicate<List<String>> predicate, @Nullable String symbolicValue, @NotNull String helpText) {
        this.predicate = predicate;
        this.helpText = helpText;
        this.symbolicValue = symbolicValue;
    }

    @NotNull Predicate<List<String>> getPredicate() {
        return predicate;
    }

    public @NotNull String getHelpText() {
        return helpText;
    }

    public @NotNull String symbolicValueString() {
        return symbolicValue == null ? "" : "=" + symbolicValue;
    }
}
