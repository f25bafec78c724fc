// Stand-in for Minecraft's ItemEntity: a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay = 10;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Only sets the position in this stub; Minecraft's constructor also gives the dropped item a
     * small random starting motion.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return item; }

    public void setNoPickUpDelay() { pickupDelay = 0; }

    @Override
    public String getPlainTextName() { return "item " + item; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        item.save(out.child("Item"));
        out.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        in.child("Item").ifPresent(i -> item = ItemStack.load(i));
        pickupDelay = in.getIntOr("PickupDelay", 10);
    }
}
