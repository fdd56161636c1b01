// Stand-in for BoomMenu's TextOutsideCircleButton (the library is not served by the registry
// here): a round image button with its text beside it. Only its Builder is needed.
package com.nightonke.boommenu.BoomButtons;

/**
 * A boom button with an image in a coloured circle and a text outside it.
 */
public final class TextOutsideCircleButton {

    private TextOutsideCircleButton() {
    }

    public static class Builder extends BoomButtonBuilder {

        public Builder normalTextRes(int normalTextRes) {
            this.normalTextRes = normalTextRes;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        /**
         * Colour of the circle behind the image.
         */
        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        /**
         * Colour of the circle while the button is pressed.
         */
        public Builder highlightedColor(int highlightedColor) {
            this.highlightedColor = highlightedColor;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
