// Stand-in for Minecraft's ItemStack: an item, a count and its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) components.putAll(item.properties().components);
    }

    public Item getItem() { return item; }

    public boolean is(Item other) { return item == other; }

    public boolean isEmpty() { return item == null || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { setCount(count - n); }

    public int getMaxStackSize() { return item == null ? 64 : item.getDefaultMaxStackSize(); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    /**
     * An empty stack copies to a new empty stack here, where Minecraft returns EMPTY itself.
     */
    public ItemStack copy() {
        ItemStack c = new ItemStack(item, count);
        c.components.putAll(components);
        return c;
    }

    /** The item's name through the language table. */
    public String getHoverName() { return isEmpty() ? "nothing" : Language.get(item.getDescriptionId()); }

    public void save(ValueOutput out) {
        out.putString("id", isEmpty() ? "minecraft:air" : item.id().toString());
        out.putInt("count", getCount());
    }

    public static ItemStack load(ValueInput in) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(in.getStringOr("id", "minecraft:air")));
        return item == null ? EMPTY : new ItemStack(item, in.getIntOr("count", 1));
    }

    @Override
    public String toString() { return isEmpty() ? "empty" : getCount() + " " + item.id(); }
}
