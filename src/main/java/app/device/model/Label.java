package app.device.model;

/**
 * label stays null with the no-arg constructor; iconResId starts at 0.
 */
public class Label {
    public String label;
    public int iconResId;

    public Label(){}
    public Label(String label){
        this.label = label;
    }
}
