/*
 * Builds the pages of an in-game written book out of chat components and hands a copy to players.
 * Icons draw an item or block atlas sprite with a hover name. grid and legend turn icon arrays
 * into recipe layouts, link makes clickable page jumps, and pages() assembles every page in a
 * fixed order that the PAGE_ constants must match. content() wraps those pages as a book, give()
 * delivers a copy and records the player in the shared HoleManager state, and welcome() calls give
 * only for players not yet recorded.
 */
package com.renlebex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.objects.AtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * The Black Hole Guide: a written book that every player receives on first join. It shows the recipe for the Singularity crystal,
 * the recipe for the Void Blade that destroys holes, and how to use both.
 */
final class Guide {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private Guide() {
    }

    /**
     * name serves as both the hover text and the legend label; atlas picks the item or block
     * atlas; sprite is the path inside the default namespace.
     */
    private record Icon(String name, Identifier atlas, String sprite) {

        MutableComponent component() {
            // Renders the sprite inline as a text object, and the hover event shows the name when
            // the reader points at an icon.
            return Component.object(new AtlasSprite(atlas, Identifier.withDefaultNamespace(sprite)))
                    .withStyle(s -> s.withColor(ChatFormatting.WHITE)
                            .withHoverEvent(new HoverEvent.ShowText(Component.literal(name))));
        }
    }

    private static Icon item(String name, String sprite) {
        // Prefixes "item/", so item("Blue Egg", "blue_egg") points at minecraft:item/blue_egg in
        // the items atlas.
        return new Icon(name, AtlasIds.ITEMS, "item/" + sprite);
    }

    private static Icon block(String name, String sprite) {
        // Same as item() but with the "block/" prefix and the blocks atlas, for example
        // minecraft:block/sculk.
        return new Icon(name, AtlasIds.BLOCKS, "block/" + sprite);
    }

    private static final Icon BLUE_EGG = item("Blue Egg", "blue_egg");
    private static final Icon SCULK = block("Sculk", "sculk");
    private static final Icon COBWEB = block("Cobweb", "cobweb");
    private static final Icon MELON = item("Glistering Melon Slice", "glistering_melon_slice");
    private static final Icon CRYING_OBSIDIAN = block("Crying Obsidian", "crying_obsidian");
    private static final Icon BEACON = block("Beacon", "beacon");
    /**
     * The sprite is the log texture, while the name mentions both wood and log.
     */
    private static final Icon PALE_OAK = block("Pale Oak Wood (or Log)", "pale_oak_log");
    private static final Icon END_CRYSTAL = item("End Crystal", "end_crystal");
    private static final Icon DRAGON_EGG = block("Dragon Egg", "dragon_egg");
    private static final Icon GOLDEN_APPLE = item("Golden Apple", "golden_apple");
    private static final Icon GHAST_TEAR = item("Ghast Tear", "ghast_tear");
    private static final Icon POTION = item("Potion of Regeneration", "potion");
    private static final Icon ECHO_SHARD = item("Echo Shard", "echo_shard");

    private static MutableComponent text(String s) {
        return Component.literal(s);
    }

    /** A crafting grid as icons drawn inside brackets, one row per line. */
    private static MutableComponent grid(Icon[][] rows) {
        // Each row starts with a two-space indent, and every cell is wrapped in dark gray
        // brackets; rows end with a newline.
        MutableComponent out = Component.empty();
        for (Icon[] row : rows) {
            out.append(text("  "));
            for (Icon cell : row) {
                out.append(text("§8["));
                // A null cell is an empty crafting slot: two spaces keep the brackets aligned, so
                // {GHAST_TEAR, POTION, null} renders as "[tear][potion][  ]".
                out.append(cell != null ? cell.component() : text("  "));
                out.append(text("§8]"));
            }
            out.append(text("\n"));
        }
        return out;
    }

    /** The ingredient key: "<icon> name" lines, so nobody has to guess what the icons are. */
    private static MutableComponent legend(Icon... icons) {
        MutableComponent out = Component.empty();
        for (Icon icon : icons) {
            out.append(icon.component());
            // §0 switches back to black after the icon, so the name after the space reads as
            // normal body text.
            out.append(text("§0 " + icon.name + "\n"));
        }
        return out;
    }

    private static MutableComponent link(String label, int page) {
        // The label ends in its own newline, and clicking jumps to the given page through
        // ChangePage; the hover repeats the page number.
        return text("§1> " + label + "\n").withStyle(s -> s
                .withClickEvent(new ClickEvent.ChangePage(page))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Go to page " + page)))
                .withUnderlined(true));
    }

    /**
     * Standard Minecraft § codes: §5§l is bold dark purple for the title, §1§l bold dark blue for
     * headings, §0 black body text, §8 dark gray notes.
     */
    private static final String TITLE = "§5§l";
    private static final String HEAD = "§1§l";
    private static final String TEXT = "§0";
    private static final String NOTE = "§8";

    /** Book page numbers (starting at 1) that the contents page links to; they must match the order in pages(). */
    private static final int PAGE_BLACK_HOLE = 3;
    /**
     * Counting the add calls in pages(): intro 1, contents 2, Singularity recipe 3, its
     * ingredients 4, blade recipe 5, its ingredients 6, usage 7 to 9, facts 10 to 12, commands 13
     * to 16.
     */
    private static final int PAGE_BLADE = 5;
    private static final int PAGE_USE = 7;
    private static final int PAGE_FACTS = 10;
    private static final int PAGE_COMMANDS = 13;

    /** The printable pages, in book order. */
    static List<Component> pages() {
        // Each add call becomes exactly one book page, so inserting or removing an add shifts
        // every later page and the PAGE_ constants must be updated with it.
        final List<Component> pages = new ArrayList<>();

        // --- chapter 1: the black hole itself ---
        pages.add(text(TITLE + "Black Hole Guide\n\n" + TEXT
                + "A black hole starts tiny, swallows everything around it and grows forever. It hunts the nearest player.\n\n"
                + "Only the §3Void Blade§0 can destroy it, and then §2everything it swallowed comes back§0."));
        // Each link already ends in a newline, and the extra "\n" after it leaves a blank line
        // between entries; the last link gets none.
        pages.add(text(HEAD + "Contents\n\n")
                .append(Component.empty()
                        .append(link("Make a Black Hole", PAGE_BLACK_HOLE)).append(text("\n"))
                        .append(link("Make the Void Blade", PAGE_BLADE)).append(text("\n"))
                        .append(link("Using the Void Blade", PAGE_USE)).append(text("\n"))
                        .append(link("Black Hole Facts", PAGE_FACTS)).append(text("\n"))
                        .append(link("Commands", PAGE_COMMANDS)))
                .append(text("\n" + NOTE + "Click a line to jump there.")));
        // The grid rows match the crafting table top to bottom, and the legend on the next page
        // names each icon in the same order.
        pages.add(text(HEAD + "Black Hole Recipe\n" + TEXT + "Craft a §5Singularity§0 at a Crafting Table:\n\n")
                .append(grid(new Icon[][]{
                        {BLUE_EGG, SCULK, COBWEB},
                        {MELON, CRYING_OBSIDIAN, MELON},
                        {BEACON, PALE_OAK, BEACON}
                }))
                .append(text("\n" + TEXT + "Hold it and §1right-click§0: a tiny black hole appears in front of you. Run!")));
        pages.add(text(HEAD + "Ingredients\n")
                .append(legend(BLUE_EGG, SCULK, COBWEB, MELON, CRYING_OBSIDIAN, BEACON, PALE_OAK))
                .append(text("\n" + NOTE + "Blue Eggs are laid by chickens from cold places.")));

        // --- chapter 2: the Void Blade ---
        pages.add(text(HEAD + "Void Blade Recipe\n" + TEXT + "The only thing that can destroy a black hole:\n\n")
                .append(grid(new Icon[][]{
                        {END_CRYSTAL, DRAGON_EGG, GOLDEN_APPLE},
                        {GHAST_TEAR, POTION, null},
                        {null, null, ECHO_SHARD}
                }))
                .append(text("\n" + NOTE + "Place the items exactly like this.")));
        // Lists the six blade ingredients so the icons on the previous page, including the empty
        // slots, can be matched to names.
        pages.add(text(HEAD + "Ingredients\n")
                .append(legend(END_CRYSTAL, DRAGON_EGG, GOLDEN_APPLE, GHAST_TEAR, POTION, ECHO_SHARD))
                .append(text("\n" + NOTE + "Any Regeneration potion works, and so does an Enchanted Golden Apple.")));
        // Continues over the next two pages without a new heading; the numbered §3 steps carry the
        // sequence across page breaks.
        pages.add(text(HEAD + "Using the Void Blade\n\n"
                + "§31. Shoot it\n" + TEXT
                + "Aim at a black hole and §1right-click§0. A blue beam hits it from up to 48 blocks away.\n\n"
                + "§32. Or hit it up close\n" + TEXT
                + "A normal sword swing works too."));
        // Step 3 describes the two-hit rule and the five-second window as text only; nothing in
        // this class checks or enforces them.
        pages.add(text("§33. Two hits destroy it\n" + TEXT
                + "Any black hole, even a giant one, collapses after 2"
                + " hits. After the first hit the info bar shows §3stability 50%§0.\n\n"
                + "Don't wait more than about 5 seconds between hits, or it recovers."));
        pages.add(text("§34. Everything comes back\n" + TEXT
                + "When it collapses, the land it ate is put back piece by piece: blocks, water, even chests with their items.\n\n"
                + "The animals and items it swallowed appear again where it died."));

        // --- chapter 3: how black holes behave ---
        pages.add(text(HEAD + "Black Hole Facts\n\n"
                + "§5It grows forever.\n" + TEXT
                + "It starts tiny and grows with every block, animal and item it swallows.\n\n"
                + "§5It hunts you.\n" + TEXT
                + "It flies to the nearest player, straight through walls."));
        // Page 11 continues the facts chapter that starts at PAGE_FACTS with the same dark purple
        // subheading style.
        pages.add(text("§5It pulls everything.\n" + TEXT
                + "Animals, items, players and even blocks from the ground fly into it.\n\n"
                + "§5It hurts.\n" + TEXT
                + "Touching it is a hit: the first takes half your hearts, the second one kills. Creative players are safe."));
        // The final facts page ends with a gray note, matching the NOTE style used for hints
        // elsewhere.
        pages.add(text("§5Holes merge.\n" + TEXT
                + "When two black holes meet, the bigger one swallows the smaller one.\n\n"
                + "§5Info bar.\n" + TEXT
                + "Above your hotbar: the nearest hole's size, mass and distance.\n\n"
                + NOTE + "Bedrock cannot be eaten."));

        // --- chapter 4: commands ---
        pages.add(text(HEAD + "Commands\n" + NOTE + "For operators and the world owner, no cheats needed.\n\n"
                + "§1/blackhole spawn [mass]\n" + NOTE + "Makes a black hole in front of you."));
        // Command pages 14 to 16 follow the PAGE_COMMANDS page, each pairing a dark blue command
        // with a gray explanation.
        pages.add(text("§1/blackhole clear\n" + NOTE + "Destroys all black holes. Everything they swallowed comes back.\n\n"
                + "§1/blackhole pause\n/blackhole resume\n" + NOTE + "Freezes or unfreezes all black holes."));
        pages.add(text("§1/blackhole grow [mass]\n" + NOTE + "Feeds the nearest black hole.\n\n"
                + "§1/blackhole speed <number>\n" + NOTE + "How fast they chase you. 0 keeps them in place, 1 is normal."));
        // The last page points to /blackhole guide, which lets a player get another copy after the
        // one-time welcome.
        pages.add(text("§1/blackhole blocks_off\n/blackhole blocks_on\n" + NOTE + "Stops or starts eating blocks.\n\n"
                + "§1/blackhole info\n" + NOTE + "Lists all black holes.\n\n"
                + "§1/blackhole guide\n" + NOTE + "Gives you this book again."));

        // A new list is built on every call, so callers can keep or change the result freely.
        return pages;
    }

    /**
     * The same text is used raw and filtered, title "Black Hole Guide", generation 0 (original),
     * and the content is marked resolved.
     */
    static WrittenBookContent content() {
        final List<Filterable<Component>> pages = new ArrayList<>();
        // Rebuilds the pages on every call instead of caching them.
        for (Component page : pages()) {
            pages.add(Filterable.passThrough(page));
        }
        return new WrittenBookContent(Filterable.passThrough("Black Hole Guide"), "Stargazer", 0, pages, true);
    }

    /** Gives this player a copy of the guide (their inventory if there is room, otherwise on the ground) and remembers it. */
    static void give(ServerPlayer player) {
        final ItemStack book = new ItemStack(BlackHoleMod.GUIDE_BOOK);
        // Inventory.add shrinks the stack by what it stored, so only a leftover that did not fit
        // is dropped; with a full inventory add returns false, the stack is still 1 and it lands
        // at the player's feet.
        if (!player.getInventory().add(book) && !book.isEmpty()) {
            final ItemEntity drop = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), book);
            // Without the pickup delay the player can grab the dropped book right away.
            drop.setNoPickUpDelay();
            player.level().addFreshEntity(drop);
        }
        // The player is recorded even when the book was dropped, and the state is saved
        // immediately; this needs HoleManager.state to be set, which welcome checks before calling
        // give.
        HoleManager.state.gotGuide.add(player.getUUID());
        HoleManager.state.save();
    }

    /** Hands the guide to first-time players; does nothing for players who already got it. */
    static void welcome(ServerPlayer player) {
        // With no state loaded nothing is given or recorded, so the player is offered the book
        // again on a later join.
        if (HoleManager.state == null || HoleManager.state.gotGuide.contains(player.getUUID())) {
            return;
        }
        give(player);
        // The chat message is sent only on the welcome path, not when give is called directly.
        player.sendSystemMessage(Component.literal("§5You received the §lBlack Hole Guide§r§5! §fRight-click it to read how to craft and destroy black holes."));
    }
}
