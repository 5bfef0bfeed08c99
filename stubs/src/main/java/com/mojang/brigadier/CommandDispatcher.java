// Stand-in of Brigadier (not Mojang's library): the command tree; parses a line, runs the reached node's command, gives completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.*;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** How far a parse got: the last node, the argument values, the reader there, the errors of the failed branches. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> args, StringReader reader,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {}

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /**
     * Unlike Brigadier, this parse only descends into a matched child's own children. It has no
     * step for redirects or forks, and it builds no command context or ranges.
     */
    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> a = new LinkedHashMap<>(args);
            StringReader r = new StringReader(reader);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR_CHAR)
                    throw CommandSyntaxException.standIn("Expected whitespace to end one argument, but found trailing data", r);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (r.canRead(2)) {
                r.skip();
                potentials.add(parseNodes(child, r, source, a));
            } else {
                potentials.add(new Parse<>(child, a, r, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.<Parse<S>, Boolean>comparing(p -> p.reader.canRead()).thenComparing(p -> !p.errors.isEmpty()));
            return potentials.get(0);
        }
        return new Parse<>(node, args, reader, errors);
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(new StringReader(input), source); }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.values().iterator().next();
            if (parse.node == root)
                throw CommandSyntaxException.standIn("Unknown or incomplete command, see below for error", parse.reader);
            throw CommandSyntaxException.standIn("Incorrect argument for command", parse.reader);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) throw CommandSyntaxException.standIn("Unknown or incomplete command, see below for error", parse.reader);
        // Brigadier gives the command a context that also holds node ranges and child contexts;
        // this one holds only the source, the whole input and the parsed arguments.
        return command.run(new CommandContext<>(source, input.getString(), parse.args));
    }

    /** Completions for the last word of the input (after its last space). */
    public List<String> standInSuggest(String input, S source) {
        int start = input.lastIndexOf(ARGUMENT_SEPARATOR_CHAR) + 1;
        CommandNode<S> node = root;
        Map<String, Object> args = new LinkedHashMap<>();
        if (start > 0) {
            Parse<S> parse = parseNodes(root, new StringReader(input.substring(0, start - 1)), source, args);
            if (parse.reader.canRead()) return List.of();
            node = parse.node;
            args = parse.args;
        }
        CommandContext<S> ctx = new CommandContext<>(source, input, args);
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                Suggestions s = child.listSuggestions(ctx, new SuggestionsBuilder(input, start)).join();
                for (String t : s.standInTexts()) if (!out.contains(t)) out.add(t);
            } catch (CommandSyntaxException ignored) {
                // no suggestions from this child
            }
        }
        return out;
    }
}
