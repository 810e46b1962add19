// Stand-in for TFC RegistrySoilVariant: a soil variant (silt, loam...) that soil blocks are made for.
package net.dries007.tfc.util.registry;

public interface RegistrySoilVariant {
    String getSerializedName();
}
