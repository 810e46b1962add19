// Stand-in for NeoForge IPayloadContext: what a payload handler may do; work is run on the receiving thread (here: at once).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
