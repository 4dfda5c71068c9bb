/*
 * Extends the runtime signal with numeric input bounds (accuracy, min, max, stride), which
 * RefrigerationResponse fills from the inputtable signal text format.
 */
package com.huawei.idcservice.domain.fm800;

public class InputtableSignal extends RuntimeSignal {
    /**
     * Stored as Number because the parser yields a Float, an Integer or null, depending on which
     * check the text passed.
     */
    private Number accuracy;
    private Number max;
    private Number min;
    private Number stride;

    public InputtableSignal(int type, int id) {
        super(type, id);
    }

    public Number getAccuracy() {
        return accuracy;
    }

    public Number getMax() {
        return max;
    }

    public Number getMin() {
        return min;
    }

    public Number getStride() {
        return stride;
    }

    public void setAccuracy(Number accuracy) {
        this.accuracy = accuracy;
    }

    public void setMax(Number max) {
        this.max = max;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public void setStride(Number stride) {
        this.stride = stride;
    }

    /**
     * Includes the inherited fields as well, read directly because RuntimeSignal declares them
     * protected.
     */
    @Override
    public String toString() {
        return "InputtableSignal{" +
            "accuracy=" + accuracy +
            ", min=" + min +
            ", max=" + max +
            ", stride=" + stride +
            ", type=" + type +
            ", id=" + id +
            ", name='" + name + '\'' +
            ", unit='" + unit + '\'' +
            ", value=" + value +
            ", permission=" + permission +
            ", controlFlag=" + controlFlag +
            ", level=" + level +
            ", unknown=" + unknown +
            '}';
    }
}
