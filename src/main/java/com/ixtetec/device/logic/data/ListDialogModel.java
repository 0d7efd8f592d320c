/*
 * Plain holder for one row of a list dialog: icon, check resource, text and checked flag.
 */
package com.ixtetec.device.logic.data;

public class ListDialogModel {

    public int iconResId;
    public int checkResId;
    public String text;
    public boolean isChecked;

    public ListDialogModel() {

    }

    public ListDialogModel(String text) {
        this.text = text;
    }
}
