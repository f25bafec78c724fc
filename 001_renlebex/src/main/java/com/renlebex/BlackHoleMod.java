package com.renlebex;

import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.WrittenBookItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Black Hole — a pocket cosmic disaster for Minecraft.
 *
 * <p>The mod entry point: registers the black hole entity, the items, the
 * creative tab, the chunk ticket type, the server events and the
 * {@code /blackhole} command.</p>
 *
 * <ul>
 *   <li>{@link BlackHoleEntity} — the in-world presence: mass (= radius),
 *       the visual and persistence</li>
 *   <li>{@link HoleManager} — the behaviour and the save data</li>
 *   <li>{@link BlackHoleCommand} — {@code /blackhole} control panel</li>
 * </ul>
 */
public class BlackHoleMod implements ModInitializer {
	public static final String MOD_ID = "blackhole";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/** Damage type for black hole damage. */
	public static final ResourceKey<DamageType> BLACK_HOLE_DAMAGE =
		ResourceKey.create(Registries.DAMAGE_TYPE, id("black_hole"));

	public static final EntityType<BlackHoleEntity> BLACK_HOLE = registerEntity(
		"black_hole",
		EntityType.Builder.of(BlackHoleEntity::new, MobCategory.MISC)
			.noLootTable()
			.sized(0.5f, 0.5f)
			.clientTrackingRange(32)
			.updateInterval(1)       // share movement every tick
			.fireImmune()            // it's the opposite of fire
	);

	public static final Item SINGULARITY = registerItem(
		"singularity",
		SingularityItem::new,
		new Item.Properties()
			.stacksTo(16)
			.rarity(Rarity.EPIC)
	);

	/** The Void Blade: a netherite sword; hitting a black hole with it strikes the hole. */
	public static final Item VOID_BLADE = registerItem(
		"void_blade",
		VoidBladeItem::new,
		new Item.Properties()
			.sword(ToolMaterial.NETHERITE, 3.0f, -2.4f)
			.durability(2000)
			.rarity(Rarity.EPIC)
			.fireResistant()
			.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
	);

	/** The in-game manual: a written book holding the guide's content. */
	public static final Item GUIDE_BOOK = registerItem(
		"guide_book",
		WrittenBookItem::new,
		new Item.Properties()
			.stacksTo(1)
			.component(DataComponents.WRITTEN_BOOK_CONTENT, Guide.content())
	);

	@Override
	@SuppressWarnings("UnstableApiUsage")
	public void onInitialize() {
		HoleManager.TICKET = Registry.register(
			BuiltInRegistries.TICKET_TYPE,
			BlackHoleMod.id("black_hole"),
			new TicketType(100L, 15)
		);

		ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id("black_hole"));
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, tabKey, FabricCreativeModeTab.builder()
			.title(Component.translatable("itemGroup.blackhole"))
			.icon(() -> new ItemStack(SINGULARITY))
			.displayItems((parameters, output) -> {
				output.accept(new ItemStack(SINGULARITY));
				output.accept(new ItemStack(VOID_BLADE));
				output.accept(new ItemStack(GUIDE_BOOK));
			})
			.build());

		ServerLifecycleEvents.SERVER_STARTED.register(HoleManager::serverStarted);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> HoleManager.serverStopped());
		ServerTickEvents.END_SERVER_TICK.register(HoleManager::onServerTick);

		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> HoleManager.entityLoaded(entity));
		ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> HoleManager.entityUnloaded(entity));

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			BlackHoleCommand.register(dispatcher));

		// Welcome a joining player 40 ticks later, if still online.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ServerPlayer player = handler.getPlayer();
			HoleManager.later(40, () -> { if (!player.isRemoved()) Guide.welcome(player); });
		});

		LOGGER.info("Black Hole loaded");
	}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	private static <T extends Entity> EntityType<T> registerEntity(String name, EntityType.Builder<T> builder) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}

	private static Item registerItem(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
	}
}
