/* Stand-in for Brigadier: walks the words of a command through the registered nodes and runs the deepest one. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        int read = 0;
        // Input is split at spaces, so each argument is exactly one word, unlike Brigadier, whose
        // parser also reads quoted and greedy strings that hold spaces.
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source) && child.accepts(word, arguments)) {
                    next = child;
                    break;
                }
            }
            read += word.length() + 1;
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input.substring(0, Math.min(read, input.length())).trim() + "<--[HERE]");
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim() + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
