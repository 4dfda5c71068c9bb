/*
 * A signal with a set of named choices, each an Option that pairs a label with an integer.
 */
package com.huawei.idcservice.domain.fm800;

import java.util.List;

public class SelectableSignal extends RuntimeSignal {



    /**
     * options and optionsSize are set separately, and nothing here keeps them equal;
     * RefrigerationResponse stores the declared count but always supplies two options.
     */
    private List<Option> options;
    private int optionsSize;

    /**
     * 构造方法
     *
     * @param type 信号种类
     * @param id   信号编号
     */
    public SelectableSignal(int type, int id) {
        super(type, id);
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getOptionsSize() {
        return optionsSize;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setOptionsSize(int optionsSize) {
        this.optionsSize = optionsSize;
    }

    @Override
    public String toString() {
        return "SelectableSignal{" +
            "optionsSize=" + optionsSize +
            ", options=" + options +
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

    /**
     * A key/value pair whose two fields are set only in the constructor and have no setters.
     */
    public static final class Option {
        private String key;
        private int value;

        public Option(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public int getValue() {
            return value;
        }
    }
}
