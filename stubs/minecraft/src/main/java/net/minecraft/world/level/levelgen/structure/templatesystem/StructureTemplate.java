// Stand-in for Minecraft's StructureTemplate: copies a box of blocks, saves it to a tag, loads it and places it back.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    /** Every position of the box, x fastest, then z, then y. */
    private final List<BlockState> blocks = new ArrayList<>();

    /**
     * The entity flag and the ignore list are unused here; Minecraft leaves out the listed blocks
     * and copies entities when asked.
     */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, List<Block> ignore) {
        this.size = size;
        blocks.clear();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
                for (int x = 0; x < size.getX(); x++) {
                    blocks.add(level.getBlockState(p.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z)));
                }
            }
        }
    }

    public Vec3i getSize() { return size; }

    /**
     * The layout differs from Minecraft's: palette entries are bare block ids and blocks are bare
     * palette indexes, not compounds holding names, positions and states.
     */
    public CompoundTag save(CompoundTag tag) {
        ListTag sizeTag = new ListTag();
        sizeTag.add(IntTag.valueOf(size.getX()));
        sizeTag.add(IntTag.valueOf(size.getY()));
        sizeTag.add(IntTag.valueOf(size.getZ()));
        tag.put("size", sizeTag);
        List<Block> palette = new ArrayList<>();
        ListTag data = new ListTag();
        for (BlockState s : blocks) {
            if (!palette.contains(s.getBlock())) palette.add(s.getBlock());
            data.add(IntTag.valueOf(palette.indexOf(s.getBlock())));
        }
        ListTag names = new ListTag();
        for (Block b : palette) names.add(StringTag.valueOf(b.id().toString()));
        tag.put("palette", names);
        tag.put("blocks", data);
        return tag;
    }

    public void load(HolderGetter<Block> lookup, CompoundTag tag) {
        ListTag s = tag.getListOrEmpty("size");
        size = new Vec3i(s.getIntOr(0, 0), s.getIntOr(1, 0), s.getIntOr(2, 0));
        ListTag names = tag.getListOrEmpty("palette");
        List<Block> palette = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            Identifier id = Identifier.parse(names.getStringOr(i, "minecraft:air"));
            palette.add(lookup.getOrThrow(ResourceKey.create(Registries.BLOCK, id)).value());
        }
        blocks.clear();
        ListTag data = tag.getListOrEmpty("blocks");
        for (int i = 0; i < data.size(); i++) blocks.add(palette.get(data.getIntOr(i, 0)).defaultBlockState());
    }

    /**
     * The pivot, settings and random are ignored, so no rotation, mirroring or entity placement
     * happens, unlike Minecraft.
     */
    public boolean placeInWorld(Level level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, Random random, int flags) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int i = 0;
        for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
                for (int x = 0; x < size.getX(); x++) {
                    BlockState s = blocks.get(i++);
                    if (!s.is(Blocks.STRUCTURE_VOID)) level.setBlock(p.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z), s, flags);
                }
            }
        }
        return true;
    }
}
