// Stand-in of Brigadier (not Mojang's library): completions offered for the text being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    /**
     * Plain strings from one start, not Brigadier's ranged Suggestion objects.
     */
    private final int start;
    private final List<String> texts;

    public Suggestions(int start, List<String> texts) {
        this.start = start;
        this.texts = List.copyOf(texts);
    }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(0, List.of())); }

    public int standInStart() { return start; }
    public List<String> standInTexts() { return texts; }
    public boolean isEmpty() { return texts.isEmpty(); }
}
