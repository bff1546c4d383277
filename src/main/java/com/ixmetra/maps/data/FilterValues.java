/*
 * Holds on/off switches and adjustment amounts for a set of image filters, plus a flag saying
 * whether the values have been loaded. It is a plain holder: every field is read and written only
 * through its own getter and setter, with no checks and no links between fields.
 */
package com.ixmetra.maps.data;

public class FilterValues  {

        /**
         * Starts false. It changes only when setLoaded is called, and setting the other values
         * never changes it.
         */
        boolean loaded = false;
        /**
         * The six switches start false, and each is independent of its amount.
         */
        boolean grey;
        boolean blur;
        boolean sharpen;
        boolean edge;
        boolean brightness;
        boolean contrast;
        /**
         * The amounts start at 0 and take any value without range checks. Contrast is kept as an
         * int while the other amounts are floats, and blur has a switch but no amount.
         */
        float edgeAdjust;
        float brightnessAdjust;
        int contrastAdjust;
        float sharpenAdjust;

        public boolean isGrey() {
            return grey;
        }

        public void setGrey(boolean grey) {
            this.grey = grey;
        }

        public boolean isBlur() {
            return blur;
        }

        public void setBlur(boolean blur) {
            this.blur = blur;
        }

        public boolean isSharpen() {
            return sharpen;
        }

        public void setSharpen(boolean sharpen) {
            this.sharpen = sharpen;
        }

        public boolean isEdge() {
            return edge;
        }

        public void setEdge(boolean edge) {
            this.edge = edge;
        }

        public boolean isBrightness() {
            return brightness;
        }

        public void setBrightness(boolean brightness) {
            this.brightness = brightness;
        }

        public boolean isContrast() {
            return contrast;
        }

        public void setContrast(boolean contrast) {
            this.contrast = contrast;
        }

        public float getEdgeAdjust() {
            return edgeAdjust;
        }

        public void setEdgeAdjust(float edgeAdjust) {
            this.edgeAdjust = edgeAdjust;
        }

        public float getBrightnessAdjust() {
            return brightnessAdjust;
        }

        public void setBrightnessAdjust(float brightnessAdjust) {
            this.brightnessAdjust = brightnessAdjust;
        }

        public int getContrastAdjust() {
            return contrastAdjust;
        }

        public void setContrastAdjust(int contrastAdjust) {
            this.contrastAdjust = contrastAdjust;
        }

        public float getSharpenAdjust() {
            return sharpenAdjust;
        }

        public void setSharpenAdjust(float sharpenAdjust) {
            this.sharpenAdjust = sharpenAdjust;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

    }
