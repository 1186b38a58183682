/*
 * Checks ModuleRegistry. Two modules registered tidewater first must be listed with anvil:core
 * ahead of tidewater:core. Registering a second module under an ID already taken must throw
 * IllegalArgumentException and leave the listing as it was.
 */
package com.obtelix.library.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ModuleRegistryTest {
    @Test
    void registeredModulesAreListedByIdAndAnIdIsTakenOnce() {
        ModuleRegistry registry = new ModuleRegistry();
        ObtelixModule tides = new ObtelixModule(Identifier.parse("tidewater:core"), "Tidewater", "1.0");
        ObtelixModule anvils = new ObtelixModule(Identifier.parse("anvil:core"), "Anvils", "2.0");
        registry.register(tides);
        registry.register(anvils);
        // Anvils comes first although it was registered second, which matches ordering by
        // identifier.
        assertEquals(List.of(anvils, tides), registry.modules());
        assertThrows(IllegalArgumentException.class,
                () -> registry.register(new ObtelixModule(Identifier.parse("tidewater:core"), "Other", "1.0")));
        assertEquals(List.of(anvils, tides), registry.modules());
    }
}
