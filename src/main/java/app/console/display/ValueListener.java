/*
 * Callback handed the changed Setting, whose value and target it can read.
 */
package app.console.display;

interface ValueListener{

    void onValueChanged(Setting setting);

}
