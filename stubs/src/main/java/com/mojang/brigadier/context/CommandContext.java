// Stand-in of Brigadier (not Mojang's library): the parsed command: source, input and the argument values by name.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = arguments.get(name);
        // Byte, short and char are not mapped to wrappers, so asking for them fails; Brigadier
        // maps them.
        Class<?> boxed = clazz == int.class ? Integer.class : clazz == boolean.class ? Boolean.class
                : clazz == float.class ? Float.class : clazz == double.class ? Double.class : clazz == long.class ? Long.class : clazz;
        if (!boxed.isInstance(result))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
        return (V) result;
    }
}
