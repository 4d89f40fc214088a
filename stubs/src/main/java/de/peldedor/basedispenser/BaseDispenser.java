// Replaces the maker's base dispenser mod class de.peldedor.basedispenser.BaseDispenser (its @Mod
// entry; a small working replacement, reached by the commander mod through reflection only):
// registers the dispenser block (basedispenser:dispenser) and the remote (basedispenser:remote)
// through DeferredRegisters on its own mod bus.
package de.peldedor.basedispenser;

import de.peldedor.basedispenser.block.DispenserBlock;
import de.peldedor.basedispenser.item.RemoteItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(BaseDispenser.MOD_ID)
public final class BaseDispenser {
    public static final String MOD_ID = "basedispenser";

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    public static final RegistryObject<DispenserBlock> DISPENSER = BLOCKS.register("dispenser",
            () -> new DispenserBlock(Block.Properties.of().strength(3.5f)));
    public static final RegistryObject<RemoteItem> REMOTE = ITEMS.register("remote",
            () -> new RemoteItem(new Item.Properties().m_41487_(1)));

    public BaseDispenser() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
