// Stand-in for NeoForge FluidType: the shared physical kind of a fluid (its still and flowing forms have the same one); compared by identity.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final String descriptionId;
    private final int temperature;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.temperature = properties.temperature;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getTemperature() {
        return temperature;
    }

    @Override
    public String toString() {
        return "FluidType{" + descriptionId + "}";
    }

    public static final class Properties {
        private String descriptionId = "fluid_type.unnamed";
        private int temperature = 300;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            this.descriptionId = id;
            return this;
        }

        public Properties temperature(int kelvin) {
            this.temperature = kelvin;
            return this;
        }
    }
}
