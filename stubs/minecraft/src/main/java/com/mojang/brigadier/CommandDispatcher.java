// Stand-in for Brigadier's CommandDispatcher: walks the registered builders word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> values = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // Words split on single spaces, so argument types needing several words or quotes never
        // match, unlike Brigadier.
        for (String word : input.split(" ", -1)) {
            node = child(node, word, source, values);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
        return node.getCommand().run(new CommandContext<>(source, values));
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> values)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> c : node.getArguments()) {
            if (c instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(word) && c.getRequirement().test(source)) return c;
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> c : node.getArguments()) {
            if (!(c instanceof RequiredArgumentBuilder<?, ?> a) || !c.getRequirement().test(source)) continue;
            try {
                values.put(a.getName(), a.getType().parse(word));
                // The first argument that parses wins; Brigadier parses every candidate and keeps
                // the best result.
                return c;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? UNKNOWN : "Incorrect argument for command");
    }
}
