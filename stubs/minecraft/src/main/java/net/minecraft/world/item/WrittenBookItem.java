// Stand-in for Minecraft's WrittenBookItem: using it shows its pages (printed on the console).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;

public class WrittenBookItem extends Item {
    public WrittenBookItem(Properties properties) {
        super(properties);
    }

    /**
     * Minecraft opens the book screen instead; this stub sends the title, author and each page as
     * chat messages.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        WrittenBookContent book = player.getItemInHand(hand).get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (book == null) return InteractionResult.PASS;
        player.sendSystemMessage(Component.literal(book.title().raw() + " by " + book.author()));
        List<Filterable<Component>> pages = book.pages();
        for (int i = 0; i < pages.size(); i++) {
            player.sendSystemMessage(Component.literal("-- page " + (i + 1) + " --\n").append(pages.get(i).raw()));
        }
        return InteractionResult.SUCCESS;
    }
}
