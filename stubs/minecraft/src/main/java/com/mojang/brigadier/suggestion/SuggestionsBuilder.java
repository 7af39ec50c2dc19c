package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.*;

/** Stand-in for brigadier's completion builder over the input from {@code start}. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> texts = new ArrayList<>();
    public SuggestionsBuilder(String input, int start) { this.input = input; this.start = start; }
    public String getInput() { return input; }
    public int getStart() { return start; }
    public String getRemaining() { return input.substring(start); }
    public SuggestionsBuilder createOffset(int start) { return new SuggestionsBuilder(input, start); }
    public SuggestionsBuilder suggest(String text) { if (!text.equals(getRemaining())) texts.add(text); return this; }
    /**
     * Texts keep their insertion order and their duplicates here, whereas brigadier's
     * Suggestions.create dedupes and sorts them.
     */
    public Suggestions build() { return new Suggestions(start, texts); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
