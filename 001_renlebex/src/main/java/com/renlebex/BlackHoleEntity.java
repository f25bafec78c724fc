package com.renlebex;

import com.mojang.math.Transformation;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The black hole itself: an item display holding its mass, its visual, its
 * hitbox and what it saves. The behaviour lives in {@link HoleManager}.
 */
public class BlackHoleEntity extends Display.ItemDisplay {

	/** radius, synced so the client can size the hitbox against the horizon */
	private static final EntityDataAccessor<Float> DATA_RADIUS =
		SynchedEntityData.defineId(BlackHoleEntity.class, EntityDataSerializers.FLOAT);

	/** cap on the mob/item memory kept on the entity itself */
	static final int MAX_REMEMBERED = 200;

	/** mass: the single number with consequences. radius = radiusOf(mass). */
	double mass;
	int hits;
	/** world-scan cursor */
	int cursor;
	/** cached looks */
	float shownRadius = -1f;
	float spin;
	final LongOpenHashSet liquidSeen = new LongOpenHashSet();
	final Stats stats = new Stats();

	/** Amounts eaten since load, per kind. */
	static final class Stats {
		double blocks;
		double liquids;
		double creatures;
		double flying;
		double players;
		double holes;
	}

	public BlackHoleEntity(EntityType<?> type, Level level) {
		super(type, level);
		if (!level.isClientSide()) applyLook();
	}

	private void applyLook() {
		ItemStack look = new ItemStack(Items.ECHO_SHARD);
		look.set(DataComponents.ITEM_MODEL, BlackHoleMod.id("black_hole_visual"));
		setItemStack(look);
		setBrightnessOverride(Brightness.FULL_BRIGHT);
		setViewRange(Math.max(16f, (shownRadius * 3f + 64) / 64f)); // larger as the hole grows, so it never pops in close up
		setPosRotInterpolationDuration(2);
	}

	/** The event-horizon radius, in blocks, for a hole of the given mass. */
	public static double radiusOf(double mass) {
		return HoleManager.START_RADIUS + HoleManager.GROWTH * Math.sqrt(Math.max(0, mass));
	}

	public double radius() { return radiusOf(mass); }

	/** Short random id, made on first use. */
	String key() {
		if (key == null) {
			key = Long.toString(Math.abs(random.nextLong()), 36);
			if (key.length() > 8) key = key.substring(0, 8);
		}
		return key;
	}

	/** Adds the tag unless the list is already full. */
	void remember(List<CompoundTag> list, CompoundTag tag) {
		if (list.size() < MAX_REMEMBERED) list.add(tag);
	}

	/** Redraws the disk: size from the radius, spin always, a fixed tilt. */
	void updateLooks(double radius, boolean force) {
		float r = (float) Math.min(radius, 1e6);
		if (!force && Math.abs(r - shownRadius) < Math.max(0.005f, shownRadius * 0.01f) && tickCount % 10 != 0) return;

		boolean resized = Math.abs(r - shownRadius) > 0.005f;
		shownRadius = r;
		spin += 0.6f;

		float s = r * 2f;
		Quaternionf tilt = new Quaternionf().rotationX(0.35f).rotateZ(0.2f); // accretion disk seen at an angle
		Quaternionf turn = new Quaternionf().rotationY(spin);                // the hole spins on its own axis
		setTransformation(new Transformation(null, tilt, new Vector3f(s, s, s), turn));
		setTransformationInterpolationDuration(10);
		setTransformationInterpolationDelay(0);
		setViewRange(Math.max(16f, (r * 3f + 64) / 64f));
		if (resized) entityData.set(DATA_RADIUS, r);
	}

	public float syncedRadius() { return entityData.get(DATA_RADIUS); }

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_RADIUS, 0.2f);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		if (DATA_RADIUS.equals(accessor)) refreshDimensions();
	}

	/** Half the hitbox edge, from the synced radius. */
	private float halfSize() {
		if (entityData == null) return 0.25f;
		return Math.max(0.25f, Math.min(syncedRadius() * 0.75f, 256f));
	}

	@Override
	public EntityDimensions getDimensions(Pose pose) {
		float w = halfSize() * 2f;
		return EntityDimensions.fixed(w, w);
	}

	@Override
	protected AABB makeBoundingBox(Vec3 p) {
		float h = halfSize();
		return new AABB(p.x - h, p.y - h, p.z - h, p.x + h, p.y + h, p.z + h);
	}

	@Override
	public boolean isPickable() {
		return true;
	}

	@Override
	public boolean skipAttackInteraction(Entity source) {
		// Attack (left click): the void blade hits the hole directly;
		// anything else shrugs off the contact normally.
		if (!level().isClientSide() && source instanceof ServerPlayer player
				&& player.getMainHandItem().is(BlackHoleMod.VOID_BLADE)) {
			HoleManager.hitHole(this, player);
		}
		return true;
	}

	/** Saved with the hole: its key, the adopted list, and what it swallowed. */
	String key;
	final List<String> adopted = new ArrayList<>();
	final List<CompoundTag> ateMobs = new ArrayList<>();
	final List<CompoundTag> ateItems = new ArrayList<>();

	// ---------------------------------------------------------------------
	// Persistence
	// ---------------------------------------------------------------------

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putDouble("bh_mass", mass);
		output.putString("bh_key", key());
		output.store("bh_adopted", Codec.STRING.listOf(), List.copyOf(adopted));
		// Swallowed mobs and items are kept as raw tags.
		var mobs = output.list("bh_mobs", CompoundTag.CODEC);
		for (CompoundTag tag : ateMobs) mobs.add(tag);
		var items = output.list("bh_items", CompoundTag.CODEC);
		for (CompoundTag tag : ateItems) items.add(tag);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		mass = input.getDoubleOr("bh_mass", 0);
		key = input.getString("bh_key").orElse(null);
		adopted.clear();
		input.read("bh_adopted", Codec.STRING.listOf()).ifPresent(adopted::addAll);
		ateMobs.clear();
		input.listOrEmpty("bh_mobs", CompoundTag.CODEC).stream().forEach(ateMobs::add);
		ateItems.clear();
		input.listOrEmpty("bh_items", CompoundTag.CODEC).stream().forEach(ateItems::add);
		entityData.set(DATA_RADIUS, (float) radius());
		applyLook();
		updateLooks(radius(), true);
	}

}
