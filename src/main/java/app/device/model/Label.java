package app.device.model;

/**
 * label stays null with the no-arg constructor; count starts at 0.
 */
public class Label {
    public String label;
    public int count;

    public Label(){}
    public Label(String label){
        this.label = label;
    }
}
