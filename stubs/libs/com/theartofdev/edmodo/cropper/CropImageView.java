// Stand-in for the image cropper (com.theartofdev.edmodo.cropper.CropImageView): only the option
// values that CropImage.ActivityBuilder takes. The stand-in's crop screen draws no guidelines and
// returns the rectangle around either shape.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
