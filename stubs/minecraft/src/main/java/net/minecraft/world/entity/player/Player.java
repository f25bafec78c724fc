// Stand-in for Minecraft's Player: a named living entity with an inventory.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();

    protected Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
    }

    public Inventory getInventory() { return inventory; }

    /**
     * Ignores the hand and always gives slot 0, unlike Minecraft, which returns the off-hand item
     * for the off hand and the selected hotbar slot otherwise.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return inventory.getSelectedItem(); }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public NameAndId nameAndId() { return new NameAndId(getUUID(), name); }

    @Override
    public String getPlainTextName() { return name; }

    @Override
    public Vec3 getEyePosition() { return position().add(0, 1.62, 0); }

    public abstract boolean isCreative();

    public abstract void sendSystemMessage(Component message, boolean overlay);

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

}
