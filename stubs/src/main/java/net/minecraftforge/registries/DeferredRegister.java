// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister: collects (name, supplier)
// entries of one mod for one registry; once attached to a mod bus, the RegisterEvent of that
// registry runs the suppliers in order, registers the values under modid:name and fills the
// RegistryObjects.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();
    private boolean attached;
    private boolean done;

    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {}

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (done) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (Entry<T> e : entries)
            if (e.object().getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        RegistryObject<I> obj = new RegistryObject<>(id);
        entries.add(new Entry<>((RegistryObject<T>) obj, supplier));
        return obj;
    }

    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        // The event's registry is matched by object identity, where Forge compares registry keys,
        // so a RegisterEvent holding another instance of the same registry is ignored.
        if (event.getRegistry() != registry || done) return;
        done = true;
        for (Entry<T> e : entries) {
            T value = e.supplier().get();
            if (value == null) throw new NullPointerException("Supplier for " + e.object().getId() + " gave null");
            registry.register(e.object().getId(), value);
            e.object().bind(value);
        }
    }
}
