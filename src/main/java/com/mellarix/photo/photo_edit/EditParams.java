package com.mellarix.photo.photo_edit;

/**
 * The editor's adjustments, one instance for the app. The neutral values mean no change:
 * brightness 0 (an offset in colour levels), contrast 1 and saturation 1 (scales).
 */
public class EditParams {
    private static EditParams instance;

    public float brightness, contrast, saturation;

    private EditParams() {
        reset();
    }

    public static EditParams getInstance() {
        if (instance == null) {
            instance = new EditParams();
        }
        return instance;
    }

    public void reset() {
        brightness = 0;
        contrast = 1;
        saturation = 1;
    }
}
