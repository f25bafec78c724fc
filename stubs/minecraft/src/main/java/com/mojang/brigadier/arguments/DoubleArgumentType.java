// Stand-in for Brigadier's DoubleArgumentType, written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }

    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }

    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        int end = 0;
        while (end < word.length() && "0123456789.-".indexOf(word.charAt(end)) >= 0) end++;
        String number = word.substring(0, end);
        if (number.isEmpty()) throw new CommandSyntaxException("Expected double");
        double value;
        try {
            value = Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + number + "'");
        }
        // Brigadier's parse reads from a StringReader and leaves whatever follows the number to
        // the dispatcher, which reports the trailing data; this stub is handed one whole word and
        // rejects any leftover characters itself.
        if (end < word.length()) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        if (value < min) throw new CommandSyntaxException("Double must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Double must not be more than " + max + ", found " + value);
        return value;
    }
}
