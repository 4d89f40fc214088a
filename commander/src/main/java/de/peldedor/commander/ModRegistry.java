/*
 * Registers the mod's content through deferred registers: one item (the command tablet) and two
 * entity types (the supply crate and the courier dog). The public RegistryObject fields only hold
 * suppliers, and the real objects are created when the registry events run on the mod bus.
 * register must be called from the mod constructor so these registers are attached before those
 * events fire. Client code uses these same fields, for example to bind renderers to the entity
 * types.
 */
package de.peldedor.commander;

import de.peldedor.commander.item.CommandTabletItem;
import de.peldedor.commander.supply.CourierDog;
import de.peldedor.commander.supply.SupplyCrate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistry {

    /**
     * Both registers are private; other code reaches their entries only through the public
     * RegistryObject fields below.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, Commander.MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Commander.MOD_ID);

    /**
     * The lambda runs during item registration, not when the class loads, so a new item instance
     * is built exactly once by the register.
     */
    public static final RegistryObject<Item> COMMAND_TABLET = ITEMS.register("command_tablet",
            () -> new CommandTabletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * The string passed at the end of the builder repeats the mod id and the registry name
     * "supply_crate"; these must match if either is renamed.
     */
    public static final RegistryObject<EntityType<SupplyCrate>> SUPPLY_CRATE = ENTITIES.register("supply_crate",
            () -> EntityType.Builder.<SupplyCrate>m_20704_(SupplyCrate::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20702_(10).m_20717_(2).m_20719_()
                    .m_20712_("rkdcommander:supply_crate"));

    public static final RegistryObject<EntityType<CourierDog>> COURIER_DOG = ENTITIES.register("courier_dog",
            () -> EntityType.Builder.<CourierDog>m_20704_(CourierDog::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 0.85F).m_20702_(10).m_20719_()
                    .m_20712_("rkdcommander:courier_dog"));

    private ModRegistry() {}

    /**
     * Attaches both deferred registers to the mod bus and adds a creative tab listener. Without
     * the two register calls, get() on any field above would fail later.
     */
    static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The listener runs once for each tab that is built, and only the tab matching this
            // key receives the tablet.
            if (e.getTabKey() == CreativeModeTabs.f_256869_) {
                e.accept(COMMAND_TABLET);
            }
        });
    }
}
