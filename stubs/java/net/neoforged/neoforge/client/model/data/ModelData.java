// Stand-in for NeoForge ModelData: extra per-block model data; only the empty instance exists here.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
