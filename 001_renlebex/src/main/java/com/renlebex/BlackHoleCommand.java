/*
 * Builds the /blackhole command tree for Brigadier, hides it from sources that fail a permission
 * check, and sends each subcommand to a small handler. Spawn, clear, grow and info work on the
 * live holes through HoleManager. Pause, blocks_on, blocks_off and speed set a field on
 * HoleManager.state and call save() right away so the setting is stored. Each handler ends in
 * tell, which replies to the source and returns 1 as the command result.
 */
package com.renlebex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /blackhole} — the control panel for the little cosmic monster loose
 * in your world. Requires gamemaster permissions, or running it as the
 * player hosting a single-player world.
 */
final class BlackHoleCommand {

	private BlackHoleCommand() {}

	/**
	 * Gamemaster permission is enough. Without it, only a player who owns the single-player world
	 * passes; a source with no player gets null from getPlayer and is refused.
	 */
	static boolean allowed(CommandSourceStack source) {
		if (source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return true;
		ServerPlayer player = source.getPlayer();
		return player != null && source.getServer().isSingleplayerOwner(player.nameAndId());
	}

	static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Putting requires on the root hides every subcommand below it as well.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("blackhole").requires(BlackHoleCommand::allowed);

		// With no argument the hole starts at mass 0. The argument's lower bound of 0 rejects a
		// negative starting mass.
		root.then(Commands.literal("spawn")
			.executes(c -> spawn(c.getSource(), 0.0))
			.then(Commands.argument("mass", DoubleArgumentType.doubleArg(0))
				.executes(c -> spawn(c.getSource(), DoubleArgumentType.getDouble(c, "mass")))));

		root.then(Commands.literal("clear").executes(c -> clear(c.getSource())));
		root.then(Commands.literal("pause").executes(c -> pause(c.getSource(), true)));
		root.then(Commands.literal("resume").executes(c -> pause(c.getSource(), false)));

		// The mass argument has no bounds, so a negative amount shrinks a hole. The update below
		// floors the result at 0, so mass 300 fed -500 becomes max(0, -200) = 0.
		root.then(Commands.literal("grow")
			.executes(c -> grow(c.getSource(), 1000.0))
			.then(Commands.argument("mass", DoubleArgumentType.doubleArg())
				.executes(c -> grow(c.getSource(), DoubleArgumentType.getDouble(c, "mass")))));

		root.then(Commands.literal("info").executes(c -> info(c.getSource())));
		root.then(Commands.literal("blocks_on").executes(c -> eatBlocks(c.getSource(), true)));
		root.then(Commands.literal("blocks_off").executes(c -> eatBlocks(c.getSource(), false)));

		// The argument already limits the multiplier to 0 through 10; speed clamps to the same
		// range again.
		root.then(Commands.literal("speed")
			.executes(c -> speed(c.getSource(), 1.0))
			.then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(0, 10))
				.executes(c -> speed(c.getSource(), DoubleArgumentType.getDouble(c, "multiplier")))));

		root.then(Commands.literal("guide").executes(c -> guide(c.getSource())));
		dispatcher.register(root);
	}

	/**
	 * Passing false means the reply goes only to this source and is not broadcast to other
	 * operators.
	 */
	private static int tell(CommandSourceStack source, String msg) {
		source.sendSuccess(() -> Component.literal(msg), false);
		return 1;
	}

	private static int spawn(CommandSourceStack source, double mass) {
		Entity entity = source.getEntity();
		// The hole is placed in front of an entity, so a source with no entity gets the red error
		// and nothing spawns.
		if (entity == null) return tell(source, "\u00a7cRun this as a player.");
		HoleManager.spawnHoleInFront(entity, mass);
		return tell(source, "\u00a75A tiny black hole has appeared. Run!");
	}

	private static int clear(CommandSourceStack source) {
		List<BlackHoleEntity> holes = HoleManager.allHoles();
		for (BlackHoleEntity h : holes) {
			// Each collapse runs in its own try, so one failing hole is reported and discarded
			// without stopping the rest. The count in the reply includes such holes.
			try { HoleManager.collapseHole(h, null, false); }
			catch (RuntimeException e) { HoleManager.reportError(e); h.discard(); }
		}
		HoleManager.clearDebris();
		return tell(source, "\u00a77Removed " + holes.size() + " black hole(s). \u00a7aEverything they swallowed is coming back.");
	}

	private static int pause(CommandSourceStack source, boolean paused) {
		HoleManager.state.paused = paused;
		HoleManager.state.save();
		return tell(source, paused ? "\u00a77Black holes are frozen." : "\u00a75Black holes are hungry again.");
	}

	private static int grow(CommandSourceStack source, double amount) {
		List<BlackHoleEntity> holes = HoleManager.allHoles();
		Entity here = source.getEntity();

		// From an entity, only the single nearest hole in the same level is fed. From a source
		// with no entity, every hole gets the amount.
		if (here != null) { // prefer the nearest hole to whoever ran the command
			Vec3 at = source.getPosition();
			// The result is copied into an ArrayList because the list from toList cannot be sorted
			// in place.
			holes = new ArrayList<>(holes.stream()
				.filter(h -> h.level() == source.getLevel())
				.toList());
			holes.sort(Comparator.comparingDouble(h -> h.position().distanceToSqr(at)));
			holes = holes.isEmpty() ? holes : holes.subList(0, 1);
		}

		if (holes.isEmpty()) return tell(source, "\u00a7cNo black hole found.");
		for (BlackHoleEntity h : holes) h.mass = Math.max(0.0, h.mass + amount);
		return tell(source, "\u00a75Fed " + HoleManager.fmt(amount) + " mass to the black hole.");
	}

	private static int info(CommandSourceStack source) {
		List<BlackHoleEntity> holes = HoleManager.allHoles();
		if (holes.isEmpty()) return tell(source, "\u00a77There are no black holes.");

		StringBuilder out = new StringBuilder();
		// Holes are numbered from 1 in list order. Positions are floored to block coordinates.
		for (int i = 0; i < holes.size(); i++) {
			BlackHoleEntity h = holes.get(i);
			BlackHoleEntity.Stats s = h.stats;
			out.append(String.format("\u00a75#%d\u00a77 %s (%d, %d, %d) radius \u00a7f%.1f\u00a77 mass \u00a7f%s\n",
				i + 1, h.level().dimension().identifier().getPath(),
				Mth.floor(h.getX()), Mth.floor(h.getY()), Mth.floor(h.getZ()),
				h.radius(), HoleManager.fmt(h.mass)));
			out.append("\u00a77   eaten since load: blocks \u00a7f").append(HoleManager.fmt(s.blocks))
				.append("\u00a77, water/lava \u00a7f").append(HoleManager.fmt(s.liquids))
				.append("\u00a77, flying blocks \u00a7f").append(HoleManager.fmt(s.flying))
				.append("\u00a77, creatures \u00a7f").append(HoleManager.fmt(s.creatures))
				.append("\u00a77, players \u00a7f").append(HoleManager.fmt(s.players))
				.append("\u00a77, other holes \u00a7f").append(HoleManager.fmt(s.holes))
				.append('\n');
		}
		// One footer line after all holes shows the shared settings.
		out.append("\u00a77paused: \u00a7f").append(HoleManager.state.paused)
			.append("\u00a77, eats blocks: \u00a7f").append(HoleManager.state.eatBlocks)
			.append("\u00a77, speed: \u00a7fx").append(HoleManager.state.speed);
		return tell(source, out.toString());
	}

	private static int eatBlocks(CommandSourceStack source, boolean on) {
		HoleManager.state.eatBlocks = on;
		HoleManager.state.save();
		return tell(source, on ? "\u00a75Black holes now eat blocks." : "\u00a77Black holes no longer eat blocks.");
	}

	private static int speed(CommandSourceStack source, double multiplier) {
		HoleManager.state.speed = Mth.clamp(multiplier, 0.0, 10.0);
		HoleManager.state.save();
		return tell(source, "\u00a77Black hole speed multiplier: \u00a7fx" + HoleManager.state.speed);
	}

	private static int guide(CommandSourceStack source) {
		// The book needs a ServerPlayer, so a non-player entity is refused here, unlike in spawn.
		ServerPlayer player = source.getPlayer();
		if (player == null) return tell(source, "\u00a7cRun this as a player.");
		Guide.give(player);
		return tell(source, "\u00a75Here is your Black Hole Guide. \u00a7fRight-click it to read.");
	}
}
