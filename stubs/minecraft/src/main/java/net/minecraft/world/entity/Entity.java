// Stand-in for Minecraft's Entity: position, motion, box, tags, synched data and save data.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private final Level level;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb;
    private boolean removed;
    private final Set<String> tags = new LinkedHashSet<>();
    protected final Random random = new Random();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean syncVelocity;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder data = new SynchedEntityData.Builder(this);
        defineSynchedData(data);
        entityData = data.build();
        setPos(Vec3.ZERO);
    }

    protected void defineSynchedData(SynchedEntityData.Builder data) {}

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    protected void setUUID(UUID uuid) { this.uuid = uuid; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public Vec3 getEyePosition() { return position.add(0, getDimensions(Pose.STANDING).height() * 0.85, 0); }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void setPos(Vec3 p) {
        position = p;
        bb = makeBoundingBox(p);
    }

    public void setPos(double x, double y, double z) { setPos(new Vec3(x, y, z)); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        setPos(x, y, z);
    }

    public EntityDimensions getDimensions(Pose pose) { return type.dimensions(); }

    protected AABB makeBoundingBox(Vec3 p) {
        EntityDimensions d = getDimensions(Pose.STANDING);
        return new AABB(p.x - d.width() / 2, p.y, p.z - d.width() / 2, p.x + d.width() / 2, p.y + d.height(), p.z + d.width() / 2);
    }

    public void refreshDimensions() { bb = makeBoundingBox(position); }

    public AABB getBoundingBox() { return bb; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isAlive() { return !removed; }

    public boolean isSpectator() { return false; }

    /**
     * This stub has no passengers or vehicles, so these give false, null and nothing, where
     * Minecraft tracks riders.
     */
    public boolean isPassenger() { return false; }

    public Entity getVehicle() { return null; }

    public void ejectPassengers() {}

    public Set<String> entityTags() { return tags; }

    public boolean addTag(String tag) { return tags.add(tag); }

    public boolean isPickable() { return false; }

    /** True when the attack is handled here and the normal damage is skipped. */
    public boolean skipAttackInteraction(Entity source) { return false; }

    public String getPlainTextName() { return type.id().getPath(); }

    /** Whether this entity falls and is stopped by blocks. */
    protected boolean hasPhysics() { return true; }

    /**
     * Gravity, a wall check at half a block up, ground snapping and drag apply here to every
     * entity with physics; Minecraft's base Entity.tick leaves motion to subclasses.
     */
    public void tick() {
        tickCount++;
        if (!hasPhysics()) return;
        Vec3 v = deltaMovement.add(0, -0.08, 0);
        Vec3 next = position.add(v);
        if (level.getBlockState(BlockPos.containing(new Vec3(next.x, position.y + 0.5, next.z))).getBlock().isSolid()) {
            next = new Vec3(position.x, next.y, position.z);
            v = new Vec3(0, v.y, 0);
        }
        boolean onGround = level.getBlockState(BlockPos.containing(next)).getBlock().isSolid();
        if (onGround) {
            next = new Vec3(next.x, Math.floor(next.y) + 1, next.z);
            v = new Vec3(v.x * 0.6, 0, v.z * 0.6);
        }
        if (next.y < level.getMinY() - 64) {
            discard();
            return;
        }
        setPos(next);
        deltaMovement = new Vec3(v.x * 0.91, v.y * 0.98, v.z * 0.91);
    }

    /** Saves the type id and everything else; false when this entity is not saved. */
    public boolean saveAsPassenger(ValueOutput out) {
        out.putString("id", type.id().toString());
        // Pos and Motion are saved as children with x, y and z keys, and UUID as a string, unlike
        // Minecraft's double lists and int-array UUID.
        ValueOutput pos = out.child("Pos");
        pos.putDouble("x", position.x);
        pos.putDouble("y", position.y);
        pos.putDouble("z", position.z);
        ValueOutput motion = out.child("Motion");
        motion.putDouble("x", deltaMovement.x);
        motion.putDouble("y", deltaMovement.y);
        motion.putDouble("z", deltaMovement.z);
        out.putFloat("yRot", yRot);
        out.putFloat("xRot", xRot);
        out.putString("UUID", uuid.toString());
        out.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
        addAdditionalSaveData(out);
        // This stub always returns true, even for a removed entity, which Minecraft does not save.
        return true;
    }

    public void load(ValueInput in) {
        in.child("Pos").ifPresent(p -> setPos(p.getDoubleOr("x", 0), p.getDoubleOr("y", 0), p.getDoubleOr("z", 0)));
        in.child("Motion").ifPresent(m -> setDeltaMovement(m.getDoubleOr("x", 0), m.getDoubleOr("y", 0), m.getDoubleOr("z", 0)));
        yRot = in.getFloatOr("yRot", 0);
        xRot = in.getFloatOr("xRot", 0);
        in.getString("UUID").ifPresent(u -> uuid = UUID.fromString(u));
        in.read("Tags", Codec.STRING.listOf()).ifPresent(tags::addAll);
        readAdditionalSaveData(in);
    }

    protected void addAdditionalSaveData(ValueOutput out) {}

    protected void readAdditionalSaveData(ValueInput in) {}
}
