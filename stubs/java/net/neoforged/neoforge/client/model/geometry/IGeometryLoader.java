// Stand-in for NeoForge IGeometryLoader: marker type of custom model loaders (no model JSON is read here).
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryLoader<T> {
}
