/*
 * Prints the running software's version, framed by blank lines, to standard output.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_update.util.UpdateUtil;

import java.util.List;

/**
 * Shows the software version.
 */
class VersionCommand implements ConsoleCommand
{
    /**
     * The single alternative declares no options, so the command takes no arguments.
     */
    @Override
    public ArgDescriptor createArgDescriptor()
    {
        //@formatter:off
        return new ArgDescriptor(
            List.of(
                new Alternative.Builder()
                    .build()
            ),
            "Show the software version."
        );
        //@formatter:on
    }

    @Override
    public void execute(Arguments options)
    {
        System.out.println();
        // The version comes from UpdateUtil.getCurrentVersion and is printed in its toString form.
        System.out.println(UpdateUtil.getCurrentVersion().toString());
        System.out.println();
    }
}
