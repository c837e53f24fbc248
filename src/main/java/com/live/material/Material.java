/*
 * Holds a fixed set of physical properties for one conductor material as strings, plus an index
 * that identifies it. Static factories return new instances of eight presets numbered 1 to 8, and
 * getMaterialName maps an index back to its display label.
 */
package com.live.material;

public class Material {

    /**
     * Default for the no-argument constructor; 9 is outside the preset numbers, so
     * getMaterialName(9) returns the default label and every property field stays null.
     */
    private int index = 9;
    private String resistivity;
    private String resistivityTempCoefficient;
    private String specificHeat;
    private String specificHeatTempCoefficient;
    private String thermalConductivity;
    private String density;

    public Material() {
    }

    /**
     * Values are kept exactly as the given strings, with no parsing or range checks.
     */
    public Material(int index, String resistivity, String resistivityTempCoefficient, String specificHeat, String specificHeatTempCoefficient, String thermalConductivity, String density) {
        this.index = index;
        this.resistivity = resistivity;
        this.resistivityTempCoefficient = resistivityTempCoefficient;
        this.specificHeat = specificHeat;
        this.specificHeatTempCoefficient = specificHeatTempCoefficient;
        this.thermalConductivity = thermalConductivity;
        this.density = density;
    }

    //纯铜
    public static Material pureCopper() {
        // Each factory call builds a new object, so callers holding presets never share an
        // instance.
        return new Material(1, "0.00000153", "0.00455", "0.104", "0.000024", "0.941", "8.890001");
    }

    //4：6铜
    public static Material copperAlloy46() {
        return new Material(2, "0.00000574", "0.0023", "0.0925", "0.0000224", "0.22", "8.5");
    }

    //3：7铜
    public static Material copperAlloy37() {
        return new Material(3, "0.000006", "0.0018", "0.0929", "0.0000217", "0.25", "8.600001");
    }

    //铝
    public static Material aluminum() {
        return new Material(4, "0.00000267", "0.00423", "0.215", "0.000078", "0.53", "2.7");
    }

    //1Cr18Ni9Ti
    public static Material stainlessSteel() {
        return new Material(5, "0.0000175", "0.0055", "0.115", "0.0000867", "0.056", "7.9");
    }

    //TA
    public static Material titanium() {
        return new Material(6, "0.000042", "0.00366", "0.124", "0.00022", "0.043", "4.507");
    }

    //石墨
    public static Material graphite() {
        // Graphite's preset has a negative second value and a zero fourth one; they are passed
        // through as strings like any other value.
        return new Material(7, "0.001", "-0.00005", "0.2", "0", "0.057", "1.65");
    }

    //铝青铜
    public static Material aluminumBronze() {
        return new Material(8, "0.00000153", "0.00455", "0.104", "0.000024", "0.941", "8.3");
    }

    public int getIndex() {
        return index;
    }

    public String getResistivity() {
        return resistivity;
    }

    public String getResistivityTempCoefficient() {
        return resistivityTempCoefficient;
    }

    public String getSpecificHeat() {
        return specificHeat;
    }

    public String getSpecificHeatTempCoefficient() {
        return specificHeatTempCoefficient;
    }

    public String getThermalConductivity() {
        return thermalConductivity;
    }

    public String getDensity() {
        return density;
    }

    /**
     * Any index outside 1 to 8, including 0, negatives and the default 9, returns the default
     * label.
     */
    public static String getMaterialName(int index) {
        String name = "其他材料";
        switch (index) {
            case 1:
                name = "纯铜";
                break;
            case 2:
                name = "4:6铜";
                break;
            case 3:
                name = "3:7铜";
                break;
            case 4:
                name = "铝";
                break;
            case 5:
                name = "1Cr18Ni9Ti";
                break;
            case 6:
                name = "TA";
                break;
            case 7:
                name = "石墨";
                break;
            case 8:
                name = "铝青铜";
                break;
        }
        return name;
    }
}
