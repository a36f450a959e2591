package cn.net.zalvotia.pabulumlibrary.entity;

import java.io.Serializable;

/**
 * One reading of the scale: the weight in the unit it was read in, the same weight as shown
 * text, and the unit code (g 0, lb 2, oz 3, kg 4).
 */
public class FoodData implements Serializable {
    private final double weight;
    private final String data;
    private final byte unit;

    public FoodData(double weight, String data, byte unit) {
        this.weight = weight;
        this.data = data;
        this.unit = unit;
    }

    public double getWeight() {
        return weight;
    }

    public String getData() {
        return data;
    }

    public byte getUnit() {
        return unit;
    }
}
