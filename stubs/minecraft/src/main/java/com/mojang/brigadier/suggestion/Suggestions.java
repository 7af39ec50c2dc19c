package com.mojang.brigadier.suggestion;

import java.util.*;

/** Stand-in for brigadier's completion result: texts that replace input from {@code start}. */
public class Suggestions {
    private final int start;
    private final List<String> list;
    public Suggestions(int start, List<String> list) { this.start = start; this.list = List.copyOf(list); }
}
