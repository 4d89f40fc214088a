// Stand-in for Forge's net.minecraftforge.eventbus.api.Cancelable: marks an event class whose
// instances may be canceled; IEventBus.post then reports the cancellation.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cancelable {}
