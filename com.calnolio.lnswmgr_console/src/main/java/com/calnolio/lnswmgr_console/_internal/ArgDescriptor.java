/*
 * Holds the list of Alternatives that a command accepts, together with its help text. A null help
 * text becomes an empty string, so getHelpText never returns null. getCommandStructure returns a
 * new LinkedHashSet in list order; because Alternative does not override equals, only the same
 * instance listed twice collapses into one.
 */
package com.calnolio.lnswmgr_console._internal;

import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArgDescriptor {
    // ------------------------ instance fields ------------------------
	@NotNull
	private List<Alternative> alternatives;

	@NotNull
	private String helpText;

    // ------------------------ constructors ------------------------

    public ArgDescriptor(@NotNull List<Alternative> alternatives, @Nullable String helpText) {
        this.alternatives = alternatives;
        if (helpText == null) {
			helpText = "";
		}
		this.helpText = helpText;
    }

    public ArgDescriptor(@NotNull List<Alternative> alternatives){
	    this(alternatives, null);
    }

    // ------------------------ getters/setters ------------------------
	@NotNull
	public LinkedHashSet<Alternative> getCommandStructure() {
		return new LinkedHashSet<>(alternatives);
    }

	@NotNull
	public String getHelpText() {
		return helpText;
	}
}
