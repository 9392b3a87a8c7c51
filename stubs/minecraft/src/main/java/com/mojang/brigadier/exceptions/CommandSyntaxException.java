/* Stand-in for Brigadier: a command that could not be parsed or may not be used. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
