/*
 * Holds a string value paired with the KeyMapArea it targets; both stay mutable after
 * construction.
 */
package app.console.display;

class Setting {

    /**
     * The constructor always overwrites this empty default, even with null.
     */
    private String value = "";
    private KeyMapArea target;

    public Setting(String value, KeyMapArea target) {
        this.value = value;
        this.target = target;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public KeyMapArea getTarget() {
        return target;
    }

    public void setTarget(KeyMapArea target) {
        this.target = target;
    }


}
