/* Stand-in for Fabric API's client tick event (Fabric is not served here): a callback hooked onto the end of each client tick. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK =
            callback -> Minecraft.getInstance().endTickHooks.add(callback::onEndTick);

    private ClientTickEvents() {}

    public interface Event<T> {
        void register(T callback);
    }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
