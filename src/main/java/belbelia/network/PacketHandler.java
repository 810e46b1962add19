/*
 * Registers a handler for the server-to-client shake payload on the given event bus. When a packet
 * arrives, the handler copies its fields into ClientShakeData, or resets those fields when the
 * intensity is zero or below.
 */
package belbelia.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketHandler {

    public static void init(IEventBus bus) {
        bus.addListener(PacketHandler::registerPayloads);
    }

    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // Payloads registered through this registrar use protocol version "1".
        final PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                ShakePacket.TYPE,
                ShakePacket.CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    if (msg.baseIntensity() <= 0.0f) {
                        ClientShakeData.BASE = 0.0f;
                        ClientShakeData.SURFACE_X = 0;
                        ClientShakeData.SURFACE_Z = 0;
                        ClientShakeData.TIME = 0.0f;
                        // The reset restores each field's initial value, so DURATION goes back to
                        // 1 rather than 0.
                        ClientShakeData.DURATION = 1.0f;
                        ClientShakeData.INNER_RADIUS = 0;
                        ClientShakeData.OUTER_RADIUS = 0;
                    } else {
                        ClientShakeData.BASE = msg.baseIntensity();
                        ClientShakeData.SURFACE_X = msg.surfaceX();
                        ClientShakeData.SURFACE_Z = msg.surfaceZ();
                        ClientShakeData.TIME = msg.tremorTime();
                        ClientShakeData.DURATION = msg.tremorDuration();
                        ClientShakeData.INNER_RADIUS = msg.innerRadius();
                        ClientShakeData.OUTER_RADIUS = msg.outerRadius();
                    }
                })
        );
    }
}
