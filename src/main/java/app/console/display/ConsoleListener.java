package app.console.display;

public interface ConsoleListener {

    void onReset();

    /** Destroy any references to communication layer */
    void clearCommunication();
}
