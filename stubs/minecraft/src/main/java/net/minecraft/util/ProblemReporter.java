// Stand-in for Minecraft's ProblemReporter; nothing is reported.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
