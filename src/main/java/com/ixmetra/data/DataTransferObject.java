/*
 * A holder of one flag, bool1, which QuickViewSetDialog's show-dialog check box writes inverted.
 */
package com.ixmetra.data;

public class DataTransferObject {

    boolean bool1;

    public void setBool1(boolean bool1) {
        this.bool1 = bool1;
    }
}
