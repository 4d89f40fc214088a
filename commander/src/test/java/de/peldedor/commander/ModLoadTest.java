/*
 * Checks that starting the shared host loads the mod and that its tablet item, supply crate
 * entity, courier dog attributes, open key mapping and HUD overlay are each registered under the
 * expected id.
 */
package de.peldedor.commander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.commander.client.ClientSetup;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 1: the host loads the mod and everything it registers is there. */
class ModLoadTest {

    @Test
    void modRegistersItsParts() {
        // get starts a host only if none is running, so this test reuses whatever world an earlier
        // test left.
        Hosts.get();
        assertTrue(ModList.get().isLoaded(Commander.MOD_ID));
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("rkdcommander", "command_tablet")));
        assertEquals(ModRegistry.SUPPLY_CRATE.get(),
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("rkdcommander", "supply_crate")));
        assertTrue(DefaultAttributes.SUPPLIERS.containsKey(ModRegistry.COURIER_DOG.get()));
        assertEquals(ClientSetup.OPEN, KeyMapping.byName("key.rkdcommander.open"));
        assertTrue(Minecraft.m_91087_().getOverlays().containsKey("commander_hud"));
    }
}
