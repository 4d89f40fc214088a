// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: posted by the host on every mod
// bus once per registry (ModLoader.postModEvent(new RegisterEvent(ForgeRegistries.ITEMS)) ...);
// each DeferredRegister of that registry then registers its entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    /** The registry being filled. */
    public IForgeRegistry<?> getRegistry() {
        return registry;
    }
}
